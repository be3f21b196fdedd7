package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import prisavia.data.ProfileBirthMonth;
import prisavia.data.ProfileBloodType;
import prisavia.data.ProfilePref;
import prisavia.util.DBUtil;
import prisavia.util.PrisaviaDefine;

import org.apache.log4j.Category;

/**
 * Each query counts only members matching member_status_id = 2, member_id <> -1 and the field's
 * own public flag. Each query also returns the largest of those counts alongside every row, so
 * callers can scale each count against it.
 */
public class MemberDao implements PrisaviaDefine {

    private static final Category log = Category.getInstance("MemberDao.class") ;

    /**
     * 血液型データを取得する(全体)。
     * @return ProfileBloodType のリスト
     */
    public List getProfileBloodType() throws Exception {
        // The RIGHT OUTER JOIN against the literal rows 1 to 5 makes every blood type appear, even
        // when no public member has it. The CASE then turns the null count of such a type into 0.
        // Stored blood_type values outside 1 to 5 are dropped by this join. The MAX part repeats
        // the same derived table word for word, and the comma join with its single row puts the
        // same maxcount on every row. Both copies have to be edited together, or maxcount will no
        // longer be the largest count shown. Example: counts 3, 0, 7, 1, 0 give maxcount 7 on all
        // five rows.
        String sql =
              "select A.blood_type, A.count, MAX.maxcount "
            + // 血液型別人数テーブル結合
              "from "
            + "( "
              // 血液型別＞人数
            + "select blood_type.blood_type, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select blood_type, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.blood_type_pub_flag = true "
            + "group by blood_type "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as blood_type "
            + "union all select 2 as blood_type "
            + "union all select 3 as blood_type "
            + "union all select 4 as blood_type "
            + "union all select 5 as blood_type "
            + ") as blood_type "
            + "ON (count.blood_type = blood_type.blood_type) "
            + ") as A, "
            + "( "
              // 血液型別＞最大人数 をテーブルのまま MAX 取得
            + "select MAX(A.count) as maxcount "
            + "from ( "
            + "select blood_type.blood_type, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select blood_type, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.blood_type_pub_flag = true "
            + "group by blood_type "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as blood_type "
            + "union all select 2 as blood_type "
            + "union all select 3 as blood_type "
            + "union all select 4 as blood_type "
            + "union all select 5 as blood_type "
            + ") as blood_type "
            + "ON (count.blood_type = blood_type.blood_type) "
            + ") as A "
            + ") as MAX "
            + "order by A.blood_type asc "
            ;

        Connection         con = null ;
        PreparedStatement smt = null ;
        ResultSet           rs = null ;
        List list = null ;
        ProfileBloodType p = null ;
        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // The query always yields five rows, so maxcount is never null here, and a zero count
            // comes back as 0, not null.
            rs = smt.executeQuery();

            // The list is created only after the query succeeds, so the method either returns a
            // filled list or throws.
            list = new ArrayList() ;

            // Rows are read in the order given by the SQL, ascending blood type, and callers get
            // that order unchanged.
            while (rs.next()) {
                p = new ProfileBloodType();
                p.setBloodType(new Integer(rs.getInt("blood_type"))) ;
                p.setCount(new Integer(rs.getInt("count"))) ;
                p.setMaxCount(new Integer(rs.getInt("maxcount"))) ;
                list.add(p);
            }

        } catch(Exception e) {
            // Any failure from connecting, preparing, executing or reading is passed on to the
            // caller unchanged. Resources are still closed by the finally block.
            throw e ;
        } finally {
            // Resources are closed in the reverse order of opening: the result set, then the
            // statement, then the connection. The null checks cover a failure that happened before
            // a later one was opened.
            try {
                if ( rs   != null ) rs.close() ;
                if ( smt  != null ) smt.close() ;
                if ( con  != null ) con.close() ;
            } catch(Exception e) {
                // A failure while closing is only logged, so it never replaces the method's result
                // or the exception already being thrown.
                log.warn("MemberDao.getProfileBloodType : Fail to clean up connection.",e);
            }
        }
        return list;
    }


    /**
     * 誕生月データを取得する。
     * @return ProfileBirthMonth のリスト
     */
    public List getProfileBirthMonth() throws Exception {
        // Same shape as getProfileBloodType, but over the twelve months, so the result always
        // holds exactly twelve rows, months 1 to 12 in ascending order, with zero-count months
        // kept.
        String sql =
              "select A.birth_month, A.count, MAX.maxcount "
            + // 誕生日月別人数テーブル結合
              "from "
            + "( "
              // 誕生月別＞人数
            + "select birth_month.birth_month, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select birth_month, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.birth_month_pub_flag = true "
            + "group by birth_month "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as birth_month "
            + "union all select 2 as birth_month "
            + "union all select 3 as birth_month "
            + "union all select 4 as birth_month "
            + "union all select 5 as birth_month "
            + "union all select 6 as birth_month "
            + "union all select 7 as birth_month "
            + "union all select 8 as birth_month "
            + "union all select 9 as birth_month "
            + "union all select 10 as birth_month "
            + "union all select 11 as birth_month "
            + "union all select 12 as birth_month "
            + ") as birth_month "
            + "ON (count.birth_month = birth_month.birth_month) "
            + ") as A, "
            + "( "
              // 誕生月別＞最大人数 をテーブルのまま MAX 取得
            + "select MAX(A.count) as maxcount "
            + "from ( "
            + "select birth_month.birth_month, "
            + "case when count.count is null then 0 else count.count end as count  "
            + "from "
            + "( "
            + "select birth_month, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.birth_month_pub_flag = true "
            + "group by birth_month "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select 1 as birth_month "
            + "union all select 2 as birth_month "
            + "union all select 3 as birth_month "
            + "union all select 4 as birth_month "
            + "union all select 5 as birth_month "
            + "union all select 6 as birth_month "
            + "union all select 7 as birth_month "
            + "union all select 8 as birth_month "
            + "union all select 9 as birth_month "
            + "union all select 10 as birth_month "
            + "union all select 11 as birth_month "
            + "union all select 12 as birth_month "
            + ") as birth_month "
            + "ON (count.birth_month = birth_month.birth_month) "
            + ") as A "
            + ") as MAX "
            + "order by A.birth_month asc "
            ;

        Connection         con = null ;
        PreparedStatement smt = null ;
        ResultSet           rs = null ;
        List list = null ;
        ProfileBirthMonth p = null ;
        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // Twelve rows always come back, so maxcount is set on every row, and months with no
            // members have count 0.
            rs = smt.executeQuery();

            list = new ArrayList() ;

            while (rs.next()) {
                p = new ProfileBirthMonth();
                p.setBirthMonth(new Integer(rs.getInt("birth_month"))) ;
                p.setCount(new Integer(rs.getInt("count"))) ;
                p.setMaxCount(new Integer(rs.getInt("maxcount"))) ;
                list.add(p);
            }

        } catch(Exception e) {
            // Errors reach the caller as they are, after the finally block has closed what was
            // opened.
            throw e ;
        } finally {
            try {
                // The result set, statement and connection are closed in reverse order of opening.
                // Each null check skips a resource that was never obtained.
                if ( rs   != null ) rs.close() ;
                if ( smt  != null ) smt.close() ;
                if ( con  != null ) con.close() ;
            } catch(Exception e) {
                log.warn("MemberDao.getProfileBirthMonth : Fail to clean up connection.",e);
            }
        }
        return list;
    }


    /**
     * 地域データを取得する。
     * @return ProfilePref のリスト
     */
    public List getProfilePref() throws Exception {
        // The RIGHT OUTER JOIN against the fixed list of 47 prefectures plus その他 keeps every
        // listed region even when no member has it. A stored pref string that doesn't match one of
        // these literals exactly is left out of both the counts and the maximum.
        String sql =
              "select A.pref, A.count, MAX.maxcount "
            + // 地域別人数テーブル結合
              "from "
            + "( "
              // 地域別＞人数
            + "select pref.pref, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select pref, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.pref_pub_flag = true "
            + "group by pref "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select '北海道' as pref union all select '青森県' as pref "
            + "union all select '岩手県' as pref union all select '宮城県' as pref "
            + "union all select '秋田県' as pref union all select '山形県' as pref "
            + "union all select '福島県' as pref union all select '茨城県' as pref "
            + "union all select '栃木県' as pref union all select '群馬県' as pref "
            + "union all select '埼玉県' as pref union all select '千葉県' as pref "
            + "union all select '東京都' as pref union all select '神奈川県' as pref "
            + "union all select '静岡県' as pref union all select '山梨県' as pref "
            + "union all select '長野県' as pref union all select '新潟県' as pref "
            + "union all select '富山県' as pref union all select '石川県' as pref "
            + "union all select '福井県' as pref union all select '岐阜県' as pref "
            + "union all select '愛知県' as pref union all select '三重県' as pref "
            + "union all select '滋賀県' as pref union all select '京都府' as pref "
            + "union all select '大阪府' as pref union all select '兵庫県' as pref "
            + "union all select '奈良県' as pref union all select '和歌山県' as pref "
            + "union all select '鳥取県' as pref union all select '島根県' as pref "
            + "union all select '岡山県' as pref union all select '広島県' as pref "
            + "union all select '山口県' as pref union all select '徳島県' as pref "
            + "union all select '香川県' as pref union all select '愛媛県' as pref "
            + "union all select '高知県' as pref union all select '福岡県' as pref "
            + "union all select '佐賀県' as pref union all select '長崎県' as pref "
            + "union all select '熊本県' as pref union all select '大分県' as pref "
            + "union all select '宮崎県' as pref union all select '鹿児島県' as pref "
            + "union all select '沖縄県' as pref union all select 'その他' as pref "
            + ") as pref "
            + "ON (count.pref = pref.pref) "
            + ") as A, "
            + "( "
              // 地域別＞最大人数 をテーブルのまま MAX 取得
            + "select MAX(A.count) as maxcount "
            + "from ( "
            + "select pref.pref, "
            + "case when count.count is null then 0 else count.count end as count "
            + "from "
            + "( "
            + "select pref, count(a.member_id) as count "
            + "from member_master a "
            + "where "
            + "a.member_status_id = 2 "
            + "and a.member_id <> -1 "
            + "and a.pref_pub_flag = true "
            + "group by pref "
            + ") as count "
            + "RIGHT OUTER JOIN "
            + "( "
            + "select '北海道' as pref union all select '青森県' as pref "
            + "union all select '岩手県' as pref union all select '宮城県' as pref "
            + "union all select '秋田県' as pref union all select '山形県' as pref "
            + "union all select '福島県' as pref union all select '茨城県' as pref "
            + "union all select '栃木県' as pref union all select '群馬県' as pref "
            + "union all select '埼玉県' as pref union all select '千葉県' as pref "
            + "union all select '東京都' as pref union all select '神奈川県' as pref "
            + "union all select '静岡県' as pref union all select '山梨県' as pref "
            + "union all select '長野県' as pref union all select '新潟県' as pref "
            + "union all select '富山県' as pref union all select '石川県' as pref "
            + "union all select '福井県' as pref union all select '岐阜県' as pref "
            + "union all select '愛知県' as pref union all select '三重県' as pref "
            + "union all select '滋賀県' as pref union all select '京都府' as pref "
            + "union all select '大阪府' as pref union all select '兵庫県' as pref "
            + "union all select '奈良県' as pref union all select '和歌山県' as pref "
            + "union all select '鳥取県' as pref union all select '島根県' as pref "
            + "union all select '岡山県' as pref union all select '広島県' as pref "
            + "union all select '山口県' as pref union all select '徳島県' as pref "
            + "union all select '香川県' as pref union all select '愛媛県' as pref "
            + "union all select '高知県' as pref union all select '福岡県' as pref "
            + "union all select '佐賀県' as pref union all select '長崎県' as pref "
            + "union all select '熊本県' as pref union all select '大分県' as pref "
            + "union all select '宮崎県' as pref union all select '鹿児島県' as pref "
            + "union all select '沖縄県' as pref union all select 'その他' as pref "
            + ") as pref "
            + "ON (count.pref = pref.pref) "
            + ") as A "
            + ") as MAX "
            + "where A.count > 0 "
            + "order by A.count desc "
            ;

        Connection         con = null ;
        PreparedStatement smt = null ;
        ResultSet           rs = null ;
        List list = null ;
        ProfilePref p = null ;
        try {

            con = DBUtil.getConnection();
            smt = con.prepareStatement(sql);
            // maxcount is taken over all regions, including those with zero members, so it equals
            // the first row's count whenever any row is returned.
            rs = smt.executeQuery();

            list = new ArrayList() ;

            while (rs.next()) {
                p = new ProfilePref();
                // pref is read as a string, the region name from the literal list, because regions
                // have no numeric code in this query.
                p.setPref(rs.getString("pref")) ;
                p.setCount(new Integer(rs.getInt("count"))) ;
                p.setMaxCount(new Integer(rs.getInt("maxcount"))) ;
                list.add(p);
            }

        } catch(Exception e) {
            // The exception is rethrown unchanged, and cleanup still runs in finally.
            throw e ;
        } finally {
            try {
                // The resources are closed in reverse order. Closing errors are only logged and
                // never change the returned list.
                if ( rs   != null ) rs.close() ;
                if ( smt  != null ) smt.close() ;
                if ( con  != null ) con.close() ;
            } catch(Exception e) {
                log.warn("MemberDao.getProfilePref : Fail to clean up connection.",e);
            }
        }
        return list;
    }

}
