package raltevan.business.mediator.ejb;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean of the EJB-dispatched service calls (service-proxy spec with ejb/type).
 * Deployed with the homes LMediatorLocalHome / LMediatorHome and, for ejb3 types, the business
 * interface LMediatorIF. The container's transaction applies; the framework's manager is "external".
 */
public class LMediatorBean extends LAbstractMediatorBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
