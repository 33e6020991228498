/*
 * JSP tag that rewrites the URL in its body to a locale-specific variant that exists in the web
 * application. doStartTag sets the current locale from defaultLocale when one is given.
 * doAfterBody strips the context path, splits off any extension, then lets getBestUrl try the full
 * locale suffix, then the language alone, then the plain URL. doEndTag clears the attributes so
 * they do not carry over into the next use of the instance.
 */
package raltevan.front.taglib.localematcher;

import devon.core.util.locale.LLocale;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;

import java.io.File;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class LLocaleMatcherTag extends LTag {
	private static final long serialVersionUID = -695970459171517421L;

	private String language = null;
	private String country = null;
	private String defaultLocale = null;

	/**
	 * Applies the configured default locale, if any.
	 */
	@Override
	public int doStartTag() throws JspException {
		if (getDefaultLocale() != null && getDefaultLocale().length() > 0) {
			LLocale.setLocale(getDefaultLocale());
		}

		return super.doStartTag();
	}

	/**
	 * Replaces the body URL with the best matching locale specific URL that exists.
	 */
	@Override
	public int doAfterBody() throws LTagException {
		if (bodyContent == null) {
			return EVAL_PAGE;
		}

		String requestURI = bodyContent.getString().trim();
		String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();

		// The context path is removed so the URL can be resolved by getRealPath, then put back in
		// front of the chosen URL when printing.
		if (requestURI.startsWith(contextPath)) {
			requestURI = requestURI.substring(contextPath.length());
		}

		if (requestURI == null || requestURI.length() == 0) {
			return EVAL_PAGE;
		}

		// Only a dot after the last slash counts as an extension; in "/a.b/page" the dot is at 2
		// and the slash at 4, so the locale suffix goes at the end.
		int extIndex = requestURI.lastIndexOf('.');
		int dirIndex = requestURI.lastIndexOf('/');

		if (extIndex > dirIndex) {
			printTagBody(contextPath
					+ getBestUrl(getTempLocale(language, country).toString(), requestURI
							.substring(0, extIndex), requestURI.substring(extIndex)));
		} else {
			printTagBody(contextPath
					+ getBestUrl(getTempLocale(language, country).toString(), requestURI, ""));
		}

		return EVAL_PAGE;
	}

	/**
	 * Language and country give a full locale and language alone gives a language locale; a
	 * country without a language is ignored and the current LLocale locale is used.
	 */
	protected Locale getTempLocale(String language, String country) {
		if (language != null && country != null) {
			return new Locale(language, country);
		} else if (language != null) {
			return new Locale(language);
		} else {
			return LLocale.getLocale();
		}
	}

	/**
	 * For locale "ko_KR", prefix "/help/index" and ext ".jsp", this tries /help/index_ko_KR.jsp,
	 * then /help/index_ko.jsp, and otherwise returns /help/index.jsp without checking it.
	 */
	private String getBestUrl(String locale, String prefix, String ext) {
		String url = prefix + "_" + locale + ext;

		if (exists(url)) {
			return url;
		}

		if (locale.indexOf('_') > -1) {
			url = prefix + "_" + locale.substring(0, locale.indexOf('_')) + ext;

			if (exists(url)) {
				return url;
			}
		}

		return prefix + ext;
	}

	/**
	 * When the container cannot map the URL to a file path, getRealPath returns null and the URL
	 * is treated as missing.
	 */
	private boolean exists(String url) {
		String path = pageContext.getServletContext().getRealPath(url);
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}

	public void setCountry(String cty) {
		this.country = cty;
	}

	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Resets the tag attributes.
	 */
	@Override
	public int doEndTag() throws JspException {
		defaultLocale = null;
		language = null;
		country = null;

		return super.doEndTag();
	}
}
