package raltevan;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.locale.LLocale;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * {@link RalteVan}는 DevOn Framework에 대한 기본 정보를 제공한다.<br>
 * 
 * Starting 정보를 출력한다.<br>
 * DevOn Framework 버전 정보를 제공한다.<br>
 * DevOn Framework library 경로 정보를 제공한다.<br>
 * 
 */
public class RalteVan {
	/**
	 * Only static members are used, so instances are never created.
	 */
	private RalteVan() {
	}

	/**
	 * Allowed values for the type argument of compareVersion; any other value is rejected before
	 * any work starts.
	 */
	public static final int COMPARE_VERSION_ALL = 0;
	public static final int COMPARE_VERSION_MATCH = 1;
	public static final int COMPARE_VERSION_NOTMATCH = 2;

	/**
	 * 프레임워크에 대한 버전 정보를 제공한다.<br>
	 * 
	 * @return 버전 정보
	 */
	public static String getImplementationVersion() {
		String version = null;

		/*
		 * Metadata 기반 정보를 얻는다.
		 */
		Package pkg = RalteVan.class.getPackage();
		// The version comes from the jar manifest, and some class loaders expose no Package or no
		// Implementation-Version.
		if (pkg != null) {
			version = pkg.getImplementationVersion();
		}

		/*
		 * 버전 정보가 없는 경우, 비 정상 메시지를 설정한다.
		 */
		if (version == null || version.length() == 0) {
			version = "UNKNOWN (Your class-loader doesn't expose the package metadata."
					+ " To check the version, open \".jar/META-INF/MANIFEST.MF\" file and see \"Implementation-Version\" attribute.)";
		}
		return version;
	}

	/**
	 * 프레임워크 라이브러리의 패스명을 제공한다.<br>
	 * 
	 * @return 라이브러리 경로
	 */
	public static String getLibraryPath() {
		String libPath = null;

		/*
		 * 기준 클래스 경로
		 */
		int beginIndex = 0;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource("raltevan/RalteVan.class");
		if (url != null) {
			libPath = url.getPath();
			// Escaped characters such as "%20" are turned back into the file-system path; "+" is kept.
			try {
				libPath = URLDecoder.decode(libPath.replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			/*
			 * 경로 시작부분이 "/"부터 인 경우를 표준으로 하여 비교한다.
			 */
			if (libPath.startsWith("/")) {
				beginIndex = 1;
			}
			/*
			 * "/"부터가 아닌 경우에 대한 처리
			 */
			else {
				if (libPath.startsWith("file:/"))
					beginIndex = 6;
			}
			// Only a Windows drive path ("/C:/...") drops its "/"; a Unix path keeps it.
			if (beginIndex > 0 && libPath.indexOf(':', beginIndex) != beginIndex + 1)
				beginIndex--;

			// Inside a jar the URL looks like
			// "file:/C:/lib/devon.jar!/raltevan/RalteVan.class"; beginIndex 6 and
			// ".jar!" + 4 give "C:/lib/devon.jar". For a class directory, the path is cut just
			// before the package path and keeps its trailing "/".
			int endIndex = libPath.lastIndexOf(".jar!");
			if (endIndex > 0)
				endIndex += 4;
			else
				endIndex = libPath.lastIndexOf("raltevan/RalteVan.class");

			libPath = libPath.substring(beginIndex, endIndex);
		}

		/*
		 * 경로 정보를 얻지 못한 경우, 비 정상 메시지를 설정한다.
		 */
		if (libPath == null || libPath.length() == 0) {
			libPath = "UNKNOWN (Your class-loader may not permit to access its resource data.)";
		}
		return libPath;
	}

	/**
	 * jar 내부의 classes 의 build-date 를 implement-version 의 날짜와 비교하여 반환한다.
	 * 
	 * COMPARE_VERSION_ALL 전체, COMPARE_VERSION_MATCH 일치하는 클래스,
	 * COMPARE_VERSION_NOTMATCH 일치하지 않는 클래스.
	 */
	public static LMultiData compareVersion(int type) throws DevonException {
		// 버전 날짜를 받기 위한 포맷
		SimpleDateFormat sdf;
		// 버전 날짜
		String version;
		String versionDate;
		String date;
		String name;
		// 검증 메시지 DATA
		LMultiData multiData;
		String libPath;

		ZipFile zipFile = null;
		Enumeration<?> entries;
		ZipEntry zipEntry;

		int numOfClasses;

		if (type != COMPARE_VERSION_ALL && type != COMPARE_VERSION_MATCH && type != COMPARE_VERSION_NOTMATCH)
			LExceptionPitcher.throwRuntimeException("FRM_DVN_001", RalteVan.class,
					"compareVersion(int type)");

		multiData = new LMultiData("VERSION_COMPARE_MULTIDATA");
		try {
			version = getImplementationVersion();
			// This assumes the version ends in a yyyyMMdd date. A version shorter than 8
			// characters throws StringIndexOutOfBoundsException, which the IOException handler
			// does not catch. The UNKNOWN fallback text never equals a formatted date, so every
			// class compares false.
			versionDate = version.substring(version.length() - 8);

			sdf = new SimpleDateFormat("yyyyMMdd", LLocale.getLocale());
			numOfClasses = 0;

			libPath = getLibraryPath();
			// Only archives are scanned; a class directory yields just the summary row.
			if (libPath.endsWith(".jar") || libPath.endsWith(".zip")) {
				zipFile = new ZipFile(libPath);
				entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					zipEntry = (ZipEntry) entries.nextElement();
					if (zipEntry.isDirectory())
						continue;
					name = zipEntry.getName();
					if (!name.endsWith(".class"))
						continue;
					else {
						// The entry time is formatted in the default time zone, so a build near
						// midnight can differ by one day.
						date = sdf.format(new Date(zipEntry.getTime()));
						switch (type) {
							case COMPARE_VERSION_ALL:
								multiData.addString("name", name);
								multiData.addString("date", date);
								multiData.addBoolean("desc", versionDate.equals(date));
								break;
							case COMPARE_VERSION_MATCH:
								if (versionDate.equals(date)) {
									multiData.addString("name", name);
									multiData.addString("date", date);
									multiData.addBoolean("desc", true);
								}
								break;
							case COMPARE_VERSION_NOTMATCH:
								if (!versionDate.equals(date)) {
									multiData.addString("name", name);
									multiData.addString("date", date);
									multiData.addBoolean("desc", false);
								}
								break;
							default:
						}
						// This counts every class entry, whatever the filter, so the count can
						// exceed the number of rows added.
						++numOfClasses;
					}
				}
			}

			// The summary row is always added last, and its columns have other meanings: library
			// path, full version, and class count as an int.
			multiData.addString("name", libPath);
			multiData.addString("date", version);
			multiData.addInt("desc", numOfClasses);
		} catch (IOException e) {
			LExceptionPitcher.throwRuntimeException("FRM_DVN_002", RalteVan.class, "compareVersion(int type)");
		} finally {
			// A close failure is ignored so it does not replace the result or the earlier
			// exception.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
		return multiData;
	}

	/**
	 * 프레임워크 시작 메시지를 표준 출력에 출력한다.
	 */
	public static void printStartMessage() {
		StringBuffer startMessage = new StringBuffer();
		startMessage.append("Starting DevOn Framework ..."); //$NON-NLS-1$
		startMessage.append(RalteVan.getRalteVanMetaData());
		System.out.println(startMessage);
	}

	/**
	 * DevOn Framework에 대한 다음의 메타 데이타 객체를 특징에 따라 제공한다.<br>
	 * - DevOn Framework에 대한 버전(Version) 정보 - DevOn Framework 라이브러리의 경로
	 * 정보<br>
	 * 
	 * @return String
	 */
	public static String getRalteVanMetaData() {
		StringBuffer metadata = new StringBuffer();
		// DevOn Framework Version
		metadata.append("\r\n    DevOn Framework Version: ").append(getImplementationVersion());
		// DevOn Framework Library
		metadata.append("\r\n    DevOn Frameworks Library: ").append(getLibraryPath());
		return metadata.toString();
	}
}
