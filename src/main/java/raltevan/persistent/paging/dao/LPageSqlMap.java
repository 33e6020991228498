/*
 * Pairs a page query with its count query and packs both into one string, the main SQL then the
 * marker then the count SQL, which getLMutableSqlMap splits back into a new pair.
 */
package raltevan.persistent.paging.dao;

public class LPageSqlMap {
	
	private String countSql;
	private String sql;
	
	public static String DELIMETER = "-count-";
	
	
	public LPageSqlMap(String countSql,String sql){
		this.countSql = countSql;
		this.sql = sql;
	}
	
	public String toString(){
		return new StringBuffer().append(sql).append(DELIMETER).append(countSql).toString();
	}
	
	public static LPageSqlMap getLMutableSqlMap(String buffer){
		// The split is at the first marker, so "A-count-B" gives sql "A" and countSql "B"; a
		// string without the marker yields null.
		int cidx = buffer.indexOf(DELIMETER);
		if(cidx ==-1)
			return null;
		String sql = buffer.substring(0, cidx);
		String countSql = buffer.substring(cidx+DELIMETER.length());
		// The constructor takes the count SQL first, the reverse of the packed order.
		return new LPageSqlMap(countSql, sql);
	}

	public String getCountSql() {
		return countSql;
	}

	public String getSql() {
		return sql;
	}

}
