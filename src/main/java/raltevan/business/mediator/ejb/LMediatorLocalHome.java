package raltevan.business.mediator.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of LMediatorBean (ejb/type local).
 */
public interface LMediatorLocalHome extends EJBLocalHome {
	LMediatorLocal create() throws CreateException;
}
