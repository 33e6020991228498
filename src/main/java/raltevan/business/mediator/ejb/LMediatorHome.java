package raltevan.business.mediator.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of LMediatorBean (ejb/type remote, ejb/narrow-to this class).
 */
public interface LMediatorHome extends EJBHome {
	LMediatorRemote create() throws CreateException, RemoteException;
}
