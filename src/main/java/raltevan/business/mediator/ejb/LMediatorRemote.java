package raltevan.business.mediator.ejb;

import javax.ejb.EJBObject;

import raltevan.business.mediator.LMediatorIF;

/**
 * Remote interface of LMediatorBean. Its methods throw Exception, which covers RemoteException.
 */
public interface LMediatorRemote extends EJBObject, LMediatorIF {
}
