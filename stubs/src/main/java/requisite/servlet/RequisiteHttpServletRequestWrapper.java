// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its caller LRequisiteValidationXsyncFilter: a request whose parameters
// are checked against the rules when they are read. The rule id is the request's path within the
// web app (the URI without the context path and without matrix parameters, e.g. "/xsync/save.do").
package requisite.servlet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import requisite.RequisiteUtility;
import requisite.exception.RuleValidationException;

public class RequisiteHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private final String ruleId;

	public RequisiteHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
		String path = request.getRequestURI().substring(request.getContextPath().length());
		ruleId = path.indexOf(';') < 0 ? path : path.substring(0, path.indexOf(';'));
	}

	/**
	 * The value as the rule keeps it; a missing value is checked as null too (a required input).
	 *
	 * @throws RuleValidationException when the value breaks its rule
	 */
	@Override
	public String getParameter(String name) {
		return RequisiteUtility.validate(ruleId, getMethod(), name, super.getParameter(name));
	}

	/**
	 * Every value checked; the failures of all of them are thrown together.
	 */
	@Override
	public String[] getParameterValues(String name) {
		String[] values = super.getParameterValues(name);
		if (values == null) {
			RequisiteUtility.validate(ruleId, getMethod(), name, null);
			return null;
		}
		String[] result = new String[values.length];
		RuleValidationException e = null;
		for (int i = 0; i < values.length; i++) {
			try {
				result[i] = RequisiteUtility.validate(ruleId, getMethod(), name, values[i]);
			} catch (RuleValidationException r) {
				e = RequisiteUtility.mergeExceptionInfos(e, r);
			}
		}
		if (e != null) {
			throw e;
		}
		return result;
	}

	/**
	 * Every parameter checked, and the required inputs that did not arrive.
	 */
	@Override
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> result = new HashMap<String, String[]>();
		RuleValidationException e = null;
		for (Iterator<String> it = super.getParameterMap().keySet().iterator(); it.hasNext();) {
			String name = it.next();
			try {
				result.put(name, getParameterValues(name));
			} catch (RuleValidationException r) {
				e = RequisiteUtility.mergeExceptionInfos(e, r);
			}
		}
		try {
			RequisiteUtility.validateOnNullKey((HttpServletRequest) getRequest(), ruleId, getMethod());
		} catch (RuleValidationException r) {
			e = RequisiteUtility.mergeExceptionInfos(e, r);
		}
		if (e != null) {
			throw e;
		}
		return Collections.unmodifiableMap(result);
	}
}
