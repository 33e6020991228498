package raltevan.persistent.query.type;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.persistent.query.model.LQueryConditionModel;
import raltevan.persistent.query.model.LQueryModel;
import raltevan.persistent.query.resolver.LRepositoryPathResolverIF;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 동적 쿼리 레포지토리(XML 파일: LQueryXmlType, DB 테이블: LQueryDbType)의 공통 부분.
 * <p />
 * 레포지토리의 XML 형식 (DB 타입은 query 칼럼의 값이 statement 요소의 내용이 된다):
 * 
 * <pre>
 * &lt;statements&gt;
 *   &lt;statement name="findItems" fetchSize="50" dbwrap="true" queryTimeout="10"&gt;
 *     SELECT id, name, qty FROM devon_sample_item {#filter} ORDER BY {#order}id{/#order}
 *     &lt;append id="#filter" where="true" condition="${name}.notempty"&gt;name = ${name}&lt;/append&gt;
 *     &lt;append id="#filter" where="true" condition="${minQty}.notempty"&gt;qty &amp;gt;= ${minQty:INTEGER}&lt;/append&gt;
 *     &lt;replace id="#order" condition="${sort}.eq.qty"&gt;qty DESC, id&lt;/replace&gt;
 *   &lt;/statement&gt;
 * &lt;/statements&gt;
 * </pre>
 * 
 * <ul>
 * <li>statement 속성: name(필수), metadata, fetchSize(또는 fetchsize), dbwrap, limit-count, data-cut.
 * 그 밖의 속성(예: queryTimeout)은 사용자 정의 값이 된다.</li>
 * <li>쿼리문은 statement의 텍스트(CDATA 포함)이다. append/replace 요소는 쿼리문에서 빠지고 동적
 * 부분이 된다.</li>
 * <li>&lt;append&gt;: 조건이 참이면 값을 쿼리문의 {id} 자리에 덧붙인다. where="true"이면 같은 id의
 * 첫 값 앞에 WHERE, 다음 값들 앞에 and를 붙인다. iterate="${list}"이면 목록의 항목마다 값을
 * conjunction으로 이어 붙이고 startswith/endswith로 감싼다.</li>
 * <li>&lt;replace&gt;: 조건이 참이면 쿼리문의 {id}...{/id} 사이를 값으로 바꾼다.</li>
 * <li>condition은 LDynamicCondition의 식이고, 없으면 항상 참이다. 같은 id의 요소들은 이어서 적는다.
 * id는 '#'로 시작한다 (정규식에서 그대로 쓰인다).</li>
 * </ul>
 */
public abstract class LAbstractQueryManagedType {

	protected LRepositoryPathResolverIF repositoryPathResolver;

	public LRepositoryPathResolverIF getRepositoryPathResolver() {
		return repositoryPathResolver;
	}

	public abstract LQueryModel[] getAllSqlModels() throws DevonException;

	public abstract LQueryModel getSqlModelByKey(String key) throws DevonException;

	public abstract LQueryModel[] getSqlModelByPath(String repositoryPath) throws DevonException;

	/**
	 * 레포지토리 XML의 모든 statement를 읽는다.
	 */
	public LQueryModel[] parseQueriesXML(String repositoryPath, InputStream is) throws DevonException {
		return parseQueriesXML(repositoryPath, is, null);
	}

	/**
	 * 레포지토리 XML에서 statementName의 statement를 읽는다. statementName이 null이면 전부 읽는다.
	 * 
	 * @throws DevonException XML 오류 (FRM_QRY_004), statement가 없을 때 (FRM_QRY_015)
	 */
	public LQueryModel[] parseQueriesXML(String repositoryPath, InputStream is, String statementName)
			throws DevonException {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_QRY_004", new String[] { repositoryPath }, getClass(),
					"parseQueriesXML(String repositoryPath, InputStream is, String statementName)", e);
		}

		List<LQueryModel> models = new ArrayList<LQueryModel>();
		NodeList statements = doc.getDocumentElement().getElementsByTagName("statement");
		for (int inx = 0; inx < statements.getLength(); inx++) {
			Element statement = (Element) statements.item(inx);
			if (statementName == null || statementName.equals(statement.getAttribute("name"))) {
				models.add(toModel(repositoryPath, statement));
			}
		}
		if (statementName != null && models.isEmpty()) {
			LExceptionPitcher.throwDevonException("FRM_QRY_015", new String[] { statementName }, getClass(),
					"parseQueriesXML(String repositoryPath, InputStream is, String statementName)");
		}
		return models.toArray(new LQueryModel[models.size()]);
	}

	private LQueryModel toModel(String repositoryPath, Element statement) throws DevonException {
		LQueryModel model = new LQueryModel();
		model.setRepositoryPath(repositoryPath);

		NamedNodeMap attributes = statement.getAttributes();
		for (int inx = 0; inx < attributes.getLength(); inx++) {
			Attr attr = (Attr) attributes.item(inx);
			String name = attr.getName();
			String value = attr.getValue().trim();
			if ("name".equals(name)) {
				model.setStatementName(value);
			} else if ("metadata".equals(name)) {
				model.setMetadata(Boolean.parseBoolean(value));
			} else if ("fetchSize".equals(name) || "fetchsize".equals(name)) {
				model.setFetchsize(toInt(value, "FRM_QRY_004", repositoryPath));
			} else if ("dbwrap".equals(name)) {
				model.setDbwrap(Boolean.parseBoolean(value));
			} else if ("limit-count".equals(name)) {
				model.setLimitCount(toInt(value, "FRM_QRY_035", value));
			} else if ("data-cut".equals(name)) {
				if (!"true".equals(value) && !"false".equals(value)) {
					LExceptionPitcher.throwDevonException("FRM_QRY_037", new String[] { value }, getClass(),
							"toModel(String repositoryPath, Element statement)");
				}
				model.setDataCut(value);
			} else {
				model.setUserDefinedValue(name, attr.getValue());
			}
		}

		StringBuffer query = new StringBuffer();
		NodeList children = statement.getChildNodes();
		for (int inx = 0; inx < children.getLength(); inx++) {
			Node child = children.item(inx);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				query.append(child.getNodeValue());
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				String type = child.getNodeName();
				if (!"append".equals(type) && !"replace".equals(type)) {
					continue;
				}
				Element element = (Element) child;
				LQueryConditionModel condition = new LQueryConditionModel();
				condition.setType(type);
				condition.setId(element.getAttribute("id"));
				if (element.hasAttribute("condition")) {
					condition.setCondition(element.getAttribute("condition"));
				}
				if (element.hasAttribute("where")) {
					condition.setWhere(element.getAttribute("where"));
				}
				condition.setIterate(element.getAttribute("iterate"));
				condition.setConjunction(element.getAttribute("conjunction"));
				condition.setStartswith(element.getAttribute("startswith"));
				condition.setEndswith(element.getAttribute("endswith"));
				condition.setValue(element.getTextContent().trim());
				model.addCondition(condition);
			}
		}
		model.setQuery(query.toString().trim());
		return model;
	}

	private int toInt(String value, String code, String arg) throws DevonException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LExceptionPitcher.throwDevonException(code, new String[] { arg }, getClass(),
					"toInt(String value, String code, String arg)", e);
		}
		return 0;
	}
}
