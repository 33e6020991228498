package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LPageConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 * PageDao following spec of DB2
 */
public class LDB2PageStatement extends LAbstractPageStatement {
	
	public LDB2PageStatement(LDataProtocol dp) {
		super(dp);
	}		
	
	public LDB2PageStatement(String pageName, LDataProtocol dp) {
		super(pageName, dp);		
	}	
	

	/**
	 * Counts the rows using the mapped count query, or a count(*) subquery without the order by clause.
	 */
	protected int getLastRow(Connection conn, String sql, LData paramData)
		throws SQLException, LPageException {			
		
		int count = 0;
		StringBuffer sb = new StringBuffer();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// A query registered in LPageSqlMap has its own count SQL; otherwise count(*) wraps the
		// query after removeOrderByClause.
		LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
		
		if (pageSqlMap == null) {
			sb.append("select count(*) from (").append(LSqlManager.removeOrderByClause(sql)).append(") as devonSubQuery");
		} else {			
			sb.append(pageSqlMap.getCountSql());			
		}
					
			
		try {
			ps = conn.prepareStatement(sb.toString());
			// The same paramData binds to a mapped count SQL, so its placeholders must match those
			// of the page query.
			setParamData(ps, paramData);			
			rs = ps.executeQuery();
			// A result with no row leaves the count at 0.
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch(SQLException se) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getLastRow(java.sql.Connection conn, String sql, LData paramData)", se + ""));
			throw se;
		} finally {
			close(rs);
			close(ps);
		}
	
		
		return count;					
	}	
	
	protected String makePageSql(String sql, LData paramData, int start,
			int count) {
		String orderBy = null;
		String innerQuery = null;       
        StringBuffer sb = new StringBuffer();
        
        LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
        if (pageSqlMap != null) {
        	// A registered query is paged using its mapped SQL instead of the string passed in.
        	sql = pageSqlMap.getSql();
        }
		
        
        // 정렬문자 판단
        Matcher orderMatcher = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE).matcher(sql);
        int oIndex = orderMatcher.find() ? orderMatcher.start() : -1;
        // The split is at the first "order by" keyword, in any case. For example "select * from t order by id"
        // gives inner "select * from t " and over(order by id); with no match, over() is empty.
        if (oIndex == -1 ) {                   
            innerQuery = sql;
            orderBy = "";                     
        } else {                    
            innerQuery = sql.substring(0, oIndex);
            orderBy = sql.substring(oIndex);
        }
        
        // 페이징 쿼리 생성
        sb.append("select * ").append(" from (");
        // row_number starts at 1 and between is inclusive, so start 11 and count 10 select rows 11
        // to 20.
        sb.append("select  devoninlineview1.* , row_number() over(").append(orderBy).append(") as devonrownum ");
		sb.append(" from (").append(innerQuery).append(") as devoninlineview1 ) as devoninlineview2 ");
		sb.append("where devoninlineview2.devonrownum between ? and ? ");
		
		// The page bounds are written into the caller's paramData as strings, under the paging
		// keys, for the two trailing placeholders.
		paramData.setString(LPageConstants.PAGING_ROW_START,
				new StringBuffer(String.valueOf(start)).toString());
		paramData.setString(LPageConstants.PAGING_ROW_END,
				new StringBuffer(String.valueOf(start + count - 1)).toString());			
		
		return sb.toString();
	}
}
