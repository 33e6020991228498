package raltevan.business.mediator.ejb;

import javax.ejb.EJBLocalObject;

import raltevan.business.mediator.LMediatorIF;

/**
 * Local interface of LMediatorBean.
 */
public interface LMediatorLocal extends EJBLocalObject, LMediatorIF {
}
