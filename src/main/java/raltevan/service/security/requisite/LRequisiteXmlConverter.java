/*
 * Converts XML into LData, LMultiData, LDataProtocol or lists through the inherited converter
 * while checking values against a Requisite rule id. The protected node conversions keep a
 * slash-separated path of the element being converted in parent, and checkData passes that path,
 * with each key and value, to RequisiteUtility.validate, merging failures into one pending
 * exception. Each public convert method finishes the whole conversion before calling
 * checkException, so all failures in a document are reported together instead of stopping at the
 * first.
 */
package raltevan.service.security.requisite;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.util.converter.LXmlConverter;

import java.io.Reader;
import java.util.ArrayList;

import org.w3c.dom.Node;

import requisite.RequisiteUtility;
import requisite.core.Requisite;
import requisite.exception.RuleValidationException;

/**
 * XML을 파싱하여 LData, LMutilData등으로 변환하는 클래스로 변환시 Requisite을 이용하여 Validation Check를 한다. 
 */
public class LRequisiteXmlConverter extends LXmlConverter {
	
	private final String ruleId;
	private String method = null;
	/**
	 * An empty path means no element is being converted yet; the node methods use that to decide
	 * whether to prefix the parent element's name.
	 */
	private String parent = "";
	private final String parentDelimiter = "/";
	/**
	 * Cleared when thrown, so errors gather for one conversion only.
	 */
	private RuleValidationException exception = null;
	
	/**
	 * Rule Id 는 LActionContext에 등록된 값을 이용한다.
	 */
	public LRequisiteXmlConverter() {
		// The rule id is read once, when the converter is built, from the current action context;
		// method stays null.
		this.ruleId = LRequisiteUtility.getRuleId();
	}
	
	/**
	 * 지정한 RuleId로 Validation할 RequisiteXmlConveter 생성
	 * @param ruleId
	 */
	public LRequisiteXmlConverter(String ruleId) {
		this.ruleId = ruleId;
	}
	
	/**
	 * @param ruleId
	 * @param method
	 */
	public LRequisiteXmlConverter(String ruleId, String method) {
		this.ruleId = ruleId;
		this.method = method;
	}


	/* (non-Javadoc)
	 * @see devon.core.util.converter.LXmlConverter#convertToLData(java.io.Reader)
	 */
	@Override
	public LData convertToLData(Reader in) throws DevonException {
		LData result = super.convertToLData(in);
		// Checked only after the full conversion, so the result is dropped if any value failed;
		// the other three convert methods follow the same order.
		checkException();
		return result;			
	}
	
	/* (non-Javadoc)
	 * @see devon.core.util.converter.LXmlConverter#convertToLMultiData(java.io.Reader)
	 */
	@Override
	public LMultiData convertToLMultiData(Reader in) throws DevonException {		
		LMultiData result = super.convertToLMultiData(in);
		checkException();
		return result;		
	}
	
	/* (non-Javadoc)
	 * @see devon.core.util.converter.LXmlConverter#convertToLDataProtocol(java.io.Reader)
	 */
	@Override
	public LDataProtocol convertToLDataProtocol(Reader in) throws DevonException {
		LDataProtocol result = super.convertToLDataProtocol(in);
		checkException();
		return result;		
	}
	
	/* (non-Javadoc)
	 * @see devon.core.util.converter.LXmlConverter#convertToList(java.io.Reader)
	 */
	@Override
	public ArrayList<LDataProtocol> convertToList(Reader in) throws DevonException {
		ArrayList<LDataProtocol> result = super.convertToList(in);
		checkException();
		return result;
	}

	@Override
	protected LData convertXmlToLData(Node node) throws DevonException {
		// Saved and restored around the super call so the path unwinds as recursion returns. For
		// <root><item><sub>, converting item from an empty path gives "/root/item", sub then gives
		// "/root/item/sub", and after sub returns the path is "/root/item" again.
		String previousParent = parent;
		parent += (parent.length() == 0 ? parentDelimiter + node.getParentNode().getNodeName() : "")
		    + parentDelimiter + node.getNodeName();
		LData result = super.convertXmlToLData(node);
		parent = previousParent;
		return result;
	}

	@Override
	protected LMultiData convertXmlToLMultiData(Node node) throws DevonException {
		String previousParent = parent;
		parent += (parent.length() == 0 ? parentDelimiter + node.getParentNode().getNodeName() : "")
		    + parentDelimiter + node.getNodeName();

		LMultiData result = super.convertXmlToLMultiData(node);

		parent = previousParent;
		return result;
	}

	@Override
	protected ArrayList<LDataProtocol> convertXmlToList(Node node) throws DevonException {

		String previousParent = parent;
		parent += parentDelimiter + node.getParentNode().getNodeName()
		    + parentDelimiter + node.getNodeName();
		parent += parentDelimiter + node.getNodeName();

		ArrayList<LDataProtocol> result = super.convertXmlToList(node);
		parent = previousParent;
		return result;
	}

	protected String checkData(String key, String unformatString) {
		String result = null;
		try {
			// A failed value is recorded and yields null instead of throwing, so conversion goes
			// on over the rest of the document.
			result = RequisiteUtility.validate(ruleId, method, key,
			    unformatString, parent);
		} catch (RuleValidationException e) {
			exception = RequisiteUtility.mergeExceptionInfos(exception, e);
		}
		return result;
	}
	
	private void checkException() {
		if (exception != null) {
			// Unlike the log in LRequisiteUtility, this header carries only the rule id and no
			// request URI.
			Requisite.getValidationLogger().println("Validation Error for rulid = [" + ruleId + "]");
			Requisite.getValidationLogger().println(exception.toString());
			RuleValidationException pending = exception;
			exception = null;
			throw pending;
		}		
	}	

}
