/*
 * Reads and writes operator records in the operator_master table over JDBC. Each public method
 * works on its own: it opens a connection from DBUtil.getConnection, runs one parameterized
 * statement, copies columns into Operator objects, and closes the result set, statement and
 * connection in a finally block. The three lookups and the list read only rows whose
 * operator_status_id is 1 or 4, and they share one column-to-field mapping. The logger is the only
 * shared state, and the methods need no particular call order.
 */
package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import prisavia.data.Operator;
import prisavia.util.DBUtil;

/**
 * 管理者DAO。
 */
public class OperatorDao {
    
    /**
     * Used by every method to trace inputs at debug level and to warn when cleanup fails. The
     * category is looked up by the literal string shown.
     */
    private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance("OperatorDao.class");
    
    /**
     * オペレータの登録をします。
     * @ruby@operator@オペレーターデータ@in
     */
    public void add(Operator operator) throws Exception {
        // operator_id comes from the database sequence operator_id, and the database stamps both
        // regist_date and create_date. Only the five bound values come from the Operator, so any
        // id or dates already set on it are not used.
        final String sql = "insert into operator_master( " +
                "operator_id, account, password, name, detail, operator_status_id, regist_date, create_date " +
                ")" +
                "values( nextval('operator_id'), ?,?,?,?,?, current_timestamp, current_timestamp )";
        log.debug("account : " + operator.getAccount());
        log.debug("detail : " + operator.getDetail());
        // A null status id still logs as null here. The failure comes later, when setInt unboxes
        // it after the connection is open, and the finally block then closes that connection.
        log.debug("operator_status_id : " + operator.getOperatorStatusId());
        Connection con = null;
        PreparedStatement smt = null;
        // Each call opens its own connection, and no commit or rollback is issued in this class.
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setString(1, operator.getAccount());
            smt.setString(2, operator.getPassword());
            smt.setString(3, operator.getName());
            smt.setString(4, operator.getDetail());
            smt.setInt(5, operator.getOperatorStatusId());
            smt.executeUpdate();
        } catch(Exception e){
            // Rethrown unchanged so callers see the original database error; the finally block
            // still runs before it propagates.
            throw e;
        } finally {
            // Cleanup errors are only logged as warnings, so a failed close never replaces the
            // method's result or its exception.
            try {
                if( smt != null ) smt.close();
                if( con != null ) con.close();
            } catch(Exception e){
                log.warn("OperatorDao.add : Fail to clean up connection.", e);
            }
        }
    }

    /**
     * オペレータの情報を更新をします。
     * @ruby@operator@オペレーターデータ@in
     */
    public void update(Operator operator) throws Exception {
        // Every listed column is overwritten from the Operator, so the caller must pass all
        // fields, not just the changed ones. update_date gets current_date, which has no time of
        // day, while add stamps full timestamps.
        final String sql = "update operator_master set " +
                "account = ?, password = ?, name = ?, detail = ?, operator_status_id = ?, update_date = current_date " +
                "where operator_id = ? ";
        log.debug("name : " + operator.getName());
        log.debug("detail : " + operator.getDetail());
        // intValue() throws NullPointerException when the status or id is missing, so such an
        // Operator fails here before any connection is opened.
        log.debug("operator_status_id : " + operator.getOperatorStatusId().intValue());
        log.debug("operator_id : " + operator.getOperatorId().intValue());

        Connection con = null;
        PreparedStatement smt = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setString(1, operator.getAccount());
            smt.setString(2, operator.getPassword());
            smt.setString(3, operator.getName());
            smt.setString(4, operator.getDetail());
            smt.setInt(5, operator.getOperatorStatusId());
            smt.setInt(6, operator.getOperatorId());
            // If no row has the given operator_id, nothing changes and no error is raised, because
            // the update count is not checked.
            smt.executeUpdate();
        } catch(Exception e){
            throw e;
        } finally {
            try {
                if( smt != null ) smt.close();
                if( con != null ) con.close();
            } catch(Exception e){
                log.warn("OperatorDao.update : Fail to clean up connection.", e);
            }
        }
     }

    /**
     * アカウントとパスワードを利用し、オペレータの情報を取得します。
     * オペレータのステータスＩＤは次のものが対象：
     * 1、4
     * @ruby@account@アカウント名@in
     */
    public Operator getOperator(String account, String password) throws Exception {
        // Account and password must both match, and both are bound as parameters. The two allowed
        // status values are bound as literals below.
        final String sql = "select operator_id, account, password, name, detail, operator_status_id, regist_date, create_date, update_date from operator_master " +
                    "where account = ? and password = ? and operator_status_id in (?, ?)";
        log.debug("account : " + account);
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Operator operator = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setString(1, account );
            smt.setString(2, password);
            smt.setInt(3, 1);
            smt.setInt(4, 4);
            ret = smt.executeQuery();
            // Only the first row is mapped. If several rows match, which one comes first is not
            // fixed, because the query has no order by. With no match, operator stays null and
            // null is returned.
            if( ret.next() ){
                operator = new Operator();
                operator.setOperatorId(new Integer(ret.getInt("operator_id")));
                operator.setAccount(ret.getString("account"));
                operator.setPassword(ret.getString("password"));
                operator.setName(ret.getString("name"));
                operator.setDetail(ret.getString("detail"));
                operator.setOperatorStatusId(new Integer(ret.getInt("operator_status_id")));
                // Each timestamp column passes through DBUtil.getDate before it is stored on the
                // Operator.
                operator.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                operator.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                operator.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch(Exception e){
            throw e;
         } finally {
            try {
                if( ret != null ) ret.close();
                if( smt != null ) smt.close();
                if( con != null ) con.close();
            } catch(Exception e){
                log.warn("OperatorDao.getOperator : Fail to clean up connection", e);
            }
        }
        return operator;
    }
    
    /**
     * オペレータのIDを利用し、情報を取得します。
     * オペレータのステータスＩＤは次のものが対象：
     * 1、4
     * @ruby@operatorId@管理者ＩＤ@in
     */
    public Operator getOperator(int operatorId) throws Exception {
        // Uses the same mapping as the account lookup. An id of 0, an unknown id, or an operator
        // whose status is not 1 or 4 all yield null.
        final String sql = "select operator_id, account, password, name, detail, operator_status_id, regist_date, create_date, update_date from operator_master " +
                "where operator_id = ? and operator_status_id in (?,?)";
        log.debug("ID: " + operatorId);
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Operator operator = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, operatorId);
            smt.setInt(2, 1);
            smt.setInt(3, 4);
            ret = smt.executeQuery();
            if( ret.next() ){
                operator = new Operator();
                operator.setOperatorId(new Integer(ret.getInt("operator_id")));
                operator.setAccount(ret.getString("account"));
                operator.setPassword(ret.getString("password"));
                operator.setName(ret.getString("name"));
                operator.setDetail(ret.getString("detail"));
                operator.setOperatorStatusId(new Integer(ret.getInt("operator_status_id")));
                operator.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                operator.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                operator.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch(Exception e){
            throw e;
         } finally {
            try {
                if( ret != null ) ret.close();
                if( smt != null ) smt.close();
                if( con != null ) con.close();
            } catch(Exception e){
                log.warn("OperatorDao.getOperator : Fail to clean up connection", e);
            }
        }
        return operator;
    }

    /**
     * オペレータのアカウントを利用し、情報を取得します。
     * オペレータのステータスＩＤは次のものが対象：
     * 1、4
     * @ruby@account@アカウント@in
     */
    public Operator getOperator(String account) throws Exception {
        // Unlike the two-argument form, this lookup does not check the password; it matches on
        // account and status only.
        final String sql = "select operator_id, account, password, name, detail, operator_status_id, regist_date, create_date, update_date from operator_master " +
                "where account = ? and operator_status_id in (?,?)";
        log.debug("account: " + account);
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        Operator operator = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setString(1, account);
            smt.setInt(2, 1);
            smt.setInt(3, 4);
            ret = smt.executeQuery();
            if( ret.next() ){
                operator = new Operator();
                operator.setOperatorId(new Integer(ret.getInt("operator_id")));
                operator.setAccount(ret.getString("account"));
                operator.setPassword(ret.getString("password"));
                operator.setName(ret.getString("name"));
                operator.setDetail(ret.getString("detail"));
                operator.setOperatorStatusId(new Integer(ret.getInt("operator_status_id")));
                operator.setRegistDate(DBUtil.getDate(ret.getTimestamp("regist_date")));
                operator.setCreateDate(DBUtil.getDate(ret.getTimestamp("create_date")));
                operator.setUpdateDate(DBUtil.getDate(ret.getTimestamp("update_date")));
            }
        } catch(Exception e){
            throw e;
         } finally {
            try {
                if( ret != null ) ret.close();
                if( smt != null ) smt.close();
                if( con != null ) con.close();
            } catch(Exception e){
                log.warn("OperatorDao.getOperator : Fail to clean up connection", e);
            }
        }
        return operator;
    }

    /**
     * オペレータの一覧を取得します。
     * オペレータのステータスＩＤは次のものが対象：
     * 1、4
     */
    public List getOperatorList() throws Exception {
        // Rows come back in ascending operator_id order. For example, given id 3 with status 1, id
        // 7 with status 2 and id 12 with status 4, the list holds ids 3 and 12 in that order.
        final String sql = "select operator_id, account, password, name, detail, operator_status_id, regist_date, create_date, update_date from operator_master " +
                "where operator_status_id in (?, ?)" +
                " order by operator_id ";
        Connection con = null;
        PreparedStatement smt = null;
        ResultSet ret = null;
        List list = null;
        Operator operator = null;
        try {
            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            smt.setInt(1, 1);
            smt.setInt(2, 4);
            ret = smt.executeQuery();
            // The list is created only after the query succeeds, so a successful call with no
            // matching rows returns an empty list, not null.
            list = new ArrayList();
            while( ret.next() ){
                operator = new Operator();
                operator.setOperatorId(new Integer(ret.getInt("operator_id")));
                operator.setAccount(ret.getString("account"));
                operator.setPassword(ret.getString("password"));
                operator.setName(ret.getString("name"));
                operator.setDetail(ret.getString("detail"));
                operator.setOperatorStatusId(new Integer(ret.getInt("operator_status_id")));
                // Here the date columns are read with getDate, which carries no time of day, while
                // the single-row lookups read them with getTimestamp.
                operator.setRegistDate(DBUtil.getDate(ret.getDate("regist_date")));
                operator.setCreateDate(DBUtil.getDate(ret.getDate("create_date")));
                operator.setUpdateDate(DBUtil.getDate(ret.getDate("update_date")));
                list.add(operator);
            }
        } catch(Exception e){
            throw e;
        } finally {
            try {
                if( ret != null ) ret.close();
                if( smt != null ) smt.close();
                if( con != null ) con.close();
            } catch(Exception e){
                log.warn("OperatorDao.getOperatorList : Fail to clean up connection", e);
            }
        }
        return list;        
    }
}
