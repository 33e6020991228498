package raltevan.front.taglib.renderer.mask;

import devon.core.util.converter.LCurrencyConverter;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * 숫자 일경우 화폐 단위 문제로 바꿀수 있는 태그[ 한글(기본)또는 한문(kanji="true" 인경우) ].
 *
 */
public class LWonTag extends LTag {


	private static final long serialVersionUID = 1L;
	
	/**
	 * LCurrencyConverter.toKanjiMoney(value)를 사용할건지의 여부 저장 변수
	 */
	private String kanji = null;

	/**
	 * 초기화
	 */
	public void release(){
		super.release();
	}
	
	/**
	 * body 문자열을 화폐 단위 문자로 변환하여 출력
	 */
	public int doAfterBody() throws JspTagException {
		String value = bodyContent.getString().trim();

		boolean isKanji = Boolean.parseBoolean(kanji);

		if (isKanji) {
			printTagBody(LCurrencyConverter.toKanjiMoney(value));
		}
		else {
			printTagBody(LCurrencyConverter.toHanMoney(value));
		}

		return SKIP_BODY;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.EndTag#doEndTag()
	 */
	public int doEndTag() throws JspTagException {
		
		release();
		
		return EVAL_PAGE;
	}

	/**
	 * @return Returns the kanji.
	 */
	public String getKanji() {
		return kanji;
	}

	/**
	 * @param kanji The kanji to set.
	 */
	public void setKanji(String kanji) {
		this.kanji = kanji;
	}
}
