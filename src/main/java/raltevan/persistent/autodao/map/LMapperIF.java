package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * Description: 此接口定义自动DAO框架与数据库JDBC底层交换属性值的接口。
 * </p>
 *
 */

public interface LMapperIF {
  /**
   * 将value值设置到StatementIndex下标处
   * @param ps
   * @param index
   * @param value
   */
  public void setValue(PreparedStatement ps, int index, Object value) throws SQLException;

  /**
   * 从ResultSet rs 的StatementIndex下标处，读取出数据
   * @param rs
   * @param index
   */
  public Object getValue(ResultSet rs, int index) throws SQLException;

  /**
   * 注册存储过程的OUT参数
   * @param cs 存储过程类的实例
   * @param index 当前注册的output参数在输出参数列表中的序号
   * @param cpType 输出参数指定的数据类型
   * @throws SQLException
   */
  public void registerOutParameter(CallableStatement cs, int index, String cpType) throws SQLException;

  /**
   * 从存储过程调用结果中取得已注册的OUT参数值
   * @param cs
   * @param index 当前OUT参数在输出参数列表中的序号
   * @return 已取得的OUT参数值
   * @throws SQLException
   */
  public Object getValue(CallableStatement cs, int index) throws SQLException;
}
