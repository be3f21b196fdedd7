package prisavia.ejb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import prisavia.data.Blog;
import prisavia.data.HotBlog;
import prisavia.util.DBUtil;

import org.apache.log4j.Category;

/**
 * 블로그 검색 및 리스트 조회용 DAO.
 */
public class BlogListDao {
	
	/** logger */
	private static final Category log=Category.getInstance(
			"BlogListDao.class");
	
	/**
	 * 무료미블로 블로그 관리용 블로그 리스트 검색(
	 * category_id가 0이면 전 카테고리 검색
	 * type이 0이면 전체 검색, 1이면 타이틀 검색, 2이면 닉네임 검색.
	 * @param category_id 카테고리 아이디
	 * @param type 검색타입
	 * @param word 키워드
	 * @param offset 오프셋
	 * @param limit 제한
	 * @return blogList 블로그 타입의 리스트
	 * @throws Exception
	 */
	public List getBlogListBySearchForBackend(
			int category_id,
			int type,
			String word,
			int offset,
			int limit
	) throws Exception {
		
		// 쿼리문 작성작성(비밀 기록 전부 추출)
		StringBuffer buff = new StringBuffer();
		
		buff.append("select ");
		buff.append("t1.blog_id as blog_id, ");
		buff.append("t1.public_status_id as public_status_id, ");
		buff.append("t1.blogtype_id as blogtype_id, ");
		buff.append("t1.data_dir as data_dir, ");
		buff.append("t1.title as title, ");
		buff.append("t1.detail as detail, ");
		buff.append("t1.entry_num as entry_num, ");
		buff.append("t1.regist_date as regist_date, ");
		buff.append("t1.latest_entry_id as latest_entry_id, ");
		buff.append("t1.blog_status_id as blog_status_id, ");
		buff.append("t2.entry_title as entry_title, ");
		buff.append("t2.disp_date as disp_date, ");
		buff.append("t2.data_dir as entry_data_dir, ");
		buff.append("t2.picture_size as entry_picture_size, ");
		buff.append("t3.member_id as member_id, ");
		buff.append("t3.member_status_id as member_status_id, ");
		buff.append("t3.account as account, ");
		buff.append("t3.nic_name as nick_name, ");
		buff.append("t5.category_name as category_name, ");
		buff.append("t6.blog_read as blog_read ");
		// from 블로그,멤버
		buff.append("from blog_master t1 ");
		// Outer join keeps blogs whose latest entry is missing or not in status 1; those rows read
		// entry columns as SQL NULL.
		buff.append("left outer join entry_master t2 ");
		buff.append("on (t1.latest_entry_id = t2.entry_id ");
		buff.append("and t2.entry_status_id = ?), ");
		buff.append("member_master t3, ");
		// 블로그 멤버
		buff.append("blogmember_master t4, ");
		buff.append("category_master t5, ");
		// 비밀기록 여부를 알기위해
		buff.append("blogmember_master t6 ");
		// where 절
		buff.append("where t1.blog_status_id in (?, ?) ");
		buff.append("and t4.blogmember_status_id = ? ");
		buff.append("and t5.category_status_id = ? ");
		buff.append("and t1.blog_id = t4.blog_id ");
		// The t6 row with member_id -1 supplies blog_read for every listed blog; a blog with no
		// such row is dropped from the list by this inner join.
		buff.append("and t6.member_id = -1 ");
		buff.append("and t1.category_id = t5.category_id ");
		buff.append("and t3.member_id = t4.member_id ");
		buff.append("and t1.blog_id = t6.blog_id ");
		
		// 카테고리 아이디가 0보다 크면 검색 조건에 추가
		if (category_id > 0)
			buff.append("and t1.category_id = ? ");
		
		// 타입이 타이틀 또는 닉네이면 like 조건 추가를 아니면 생략
		switch (type) {
		case 1 :
			buff.append("and ");
			buff.append("t1.title like ? ");
			break;
		case 2 :
			buff.append("and ");
			buff.append("t3.nic_name like ? ");
			break;
		}
		
		// 날짜순 정렬
		buff.append("order by ");
		buff.append("t1.regist_date desc ");
		
		// 제한 및 오프셋 추가
		buff.append("offset ? limit ?");
		
		// 커넥션, statment 객체 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 담을 객체 초기화
		List list = null;
		Blog blog = null;
		
		try {
			
			// 연결 받기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(buff.toString());
			
			// ? 에 맞게 파라미터 세팅
			int setCnt = 0;
			// 검색하려는 엔트리의 상태값
			smt.setInt(++setCnt, 1);
			// 블로그 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			// 카테고리 상태값
			smt.setInt(++setCnt, 1);
			// 검색 카테고리 아이디
			if (category_id > 0)
				smt.setInt(++setCnt, category_id);
			// 검색 키워드
			switch (type) {
				// Only types 1 and 2 add a keyword placeholder; every other type, including 0,
				// searches without a keyword and ignores word.
				case 1 :
				case 2 :
					// word is wrapped as %word% for a substring match; a null word becomes the
					// string "%null%", and any % or _ inside word act as wildcards.
					smt.setString(++setCnt, "%" + word + "%");
					// 현재 페이지
					smt.setInt(++setCnt, offset);
					// 출력 레코드 수
					smt.setInt(++setCnt, limit);
					
					break;
				// 기본은 offset, limit
				default :
					// 현재 페이지
					smt.setInt(++setCnt, offset);
					// 출력 레코드 수
					smt.setInt(++setCnt, limit);
			}
			
			// 쿼리 실행
			ret = smt.executeQuery();
			
			// 결과값 담는 작업
			list = new ArrayList();
			while (ret.next()) {
				blog = new Blog();
				// getInt returns 0 for SQL NULL, so wrapped ints here are never null, and entry
				// fields from the outer join show 0 when there is no matching entry.
				blog.setBlogId(new Integer(ret.getInt("blog_id")));
				blog.setPublicStatusId(new Integer(
						ret.getInt("public_status_id")));
				blog.setBlogTypeId(new Integer(ret.getInt("blogtype_id")));
				blog.setDataDir(new Integer(ret.getInt("data_dir")));
				blog.setTitle(ret.getString("title"));
				blog.setDetail(ret.getString("detail"));
				blog.setEntryNum(new Integer(ret.getInt("entry_num")));
				blog.setRegistDate(
						DBUtil.getDate(ret.getTimestamp("regist_date")));
				blog.setMemberId(new Integer(ret.getInt("member_id")));
				blog.setMemberStatusId(new Integer(ret.getInt("member_status_id")));
				blog.setAccount(ret.getString("account"));
				blog.setNicName(ret.getString("nick_name"));
				blog.setLatestEntryId(new Integer(
						ret.getInt("latest_entry_id")));
				blog.setBlogStatusId(new Integer(ret.getInt("blog_status_id")));
				blog.setLatestEntryTitle(ret.getString("entry_title"));
				blog.setLatestDispDate(DBUtil.getDate(ret.getTimestamp("disp_date")));
				blog.setEntryDataDir(new Integer(ret.getInt("entry_data_dir")));
				blog.setEntryPictureSize(new Integer(
						ret.getInt("entry_picture_size")));
				blog.setCategoryName(ret.getString("category_name"));
				// getBoolean returns false for SQL NULL.
				blog.setBlogRead(ret.getBoolean("blog_read"));
				
				list.add(blog);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getBlogListBySearch : Exception ", e);
			// Logs and rethrows so the caller still sees the failure; the finally block then
			// releases the JDBC resources.
			throw e;
		} finally {
			// Closes in reverse order of opening. An exception from a close aborts the remaining
			// closes, and when thrown from finally it replaces any exception the try block was
			// already propagating.
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getBlogListBySearch : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		// Returns an empty list when nothing matches; list stays null only if an exception was
		// thrown, and then the method does not return.
		return list;
	}
	
	/**
	 * 멤버가 읽을 수 있는 블로그의 검색 결과 토탈 카운트.
	 * categoryId가 0보다 크면 해당 카테고리만 검색
	 * type이 1이면 타이틀 검색, 2이면 닉네임 검색, 그 외는 키워드 조건 없음.
	 * @param memberId 멤버아이디
	 * @param categoryId 카테고리 아이디
	 * @param type 검색타입
	 * @param word 키워드
	 * @return 블로그 총 레코드 수
	 * @throws Exception
	 */
	public int getBlogCountBySearch(
			int memberId,
			int categoryId,
			int type,
			String word
	) throws Exception {
		
		// 쿼리문 작성
		StringBuffer buff = new StringBuffer();
		
		// Counts blogs that match the search (A) and that the member may read (C); C is DISTINCT
		// so a blog readable through both the member's row and the -1 row is counted once.
		buff.append("SELECT COUNT(A.blog_id) ");
		buff.append("FROM ");
		// A = 검색 조건에 맞는 블로그
		buff.append("(SELECT bm.blog_id, ");
		buff.append("bm.p_latest_entry_id ");
		buff.append("FROM BLOG_MASTER bm, ");
		buff.append("BLOGMEMBER_MASTER bmm, ");
		buff.append("MEMBER_MASTER mm, ");
		buff.append("CATEGORY_MASTER cm ");
		buff.append("WHERE bm.blog_status_id = ? ");
		buff.append("AND bm.public_status_id in (?, ?) ");
		buff.append("AND bm.blogtype_id in (?, ?) ");
		buff.append("AND bm.blog_id = bmm.blog_id ");
		buff.append("AND bmm.blogmember_status_id = ? ");
		buff.append("AND bmm.member_id = mm.member_id ");
		buff.append("AND mm.member_status_id = ? ");
		// Blogs without a latest entry or with zero entries are excluded from this count.
		buff.append("AND NOT bm.p_latest_entry_id IS NULL ");
		buff.append("AND bm.entry_num > 0 ");
		buff.append("AND cm.category_status_id = ? ");
		
		// 카테고리 아이디가 0보다 크면 검색 조건에 추가
		if (categoryId > 0)
			buff.append("AND bm.category_id = ? ");
		
		// 타입이 타이틀 또는 닉네이면 like 조건 추가를 아니면 생략
		switch (type) {
		case 1 :
			buff.append("AND ");
			buff.append("bm.title like ? ");
			break;
		case 2 :
			buff.append("AND ");
			buff.append("mm.nic_name like ? ");
			break;
		}
		
		// The category join condition is appended after the optional clauses; it closes subquery
		// A, so any new condition inside A must be appended before this line.
		buff.append("AND bm.category_id = cm.category_id) A ");
		// C = 멤버가 읽을 수 있는 블로그
		buff.append("INNER JOIN ");
		buff.append("(SELECT DISTINCT bmm.blog_id ");
		buff.append("FROM BLOGMEMBER_MASTER bmm, ");
		buff.append("MEMBER_MASTER mm ");
		buff.append("WHERE bmm.member_id = mm.member_id ");
		buff.append("AND bmm.blog_read = ? ");
		buff.append("AND bmm.blogmember_status_id in (?, ?) ");
		// -1 matches the shared row, so any member, including an id with no own rows, can see
		// blogs whose -1 row has blog_read true.
		buff.append("AND mm.member_id in (-1, ?) ");
		buff.append("AND mm.member_status_id = ?) C ");
		buff.append("ON (A.blog_id = C.blog_id) ");
		
		// 커넥션, statment 객체 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 담을 객체 초기화
		int cnt = 0;
		
		try {
			
			// 연결 받기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(buff.toString());
			
			// ? 에 맞게 파라미터 세팅
			int setCnt = 0;
			// 블로그 상태값
			smt.setInt(++setCnt, 1);
			// 블로그 공개 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 3);
			// 블로그 타입
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			// 멤버 상태값
			smt.setInt(++setCnt, 2);
			// 카테고리 상태값
			smt.setInt(++setCnt, 1);
			// 검색 카테고리 아이디
			if (categoryId > 0)
				smt.setInt(++setCnt, categoryId);
			// 검색 키워드
			switch (type) {
				case 1 :
				case 2 :
					// The keyword binds here, inside subquery A, before the subquery C parameters
					// below, because A's placeholders come first in the SQL text.
					smt.setString(++setCnt, "%" + word + "%");
					break;
			}
			// 읽기 가능 여부
			smt.setBoolean(++setCnt, true);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 비밀 기록 판단용
			smt.setInt(++setCnt, memberId);
			// 멤버 상태값
			smt.setInt(++setCnt, 2);
			
			// 쿼리 실행
			ret = smt.executeQuery();
			
			// COUNT always returns one row; the guard only leaves cnt at 0 if none is returned.
			if (ret.next())
				cnt = ret.getInt(1);
				
		} catch (Exception e) {
			log.error("BlogListDao.getBlogCountBySearch : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getBlogCountBySearch : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		log.debug("getBlogCountBySearch() count: " + cnt);
		return cnt;
	}
	
	/**
	 * 무료미블로 블로그 관리용 블로그 리스트 토탈 카운트 검색(
	 * category_id가 0이면 전 카테고리 검색
	 * type이 0이면 전체 검색, 1이면 타이틀 검색, 2이면 닉네임 검색.
	 * @param category_id 카테고리 아이디
	 * @param type 검색타입
	 * @param word 키워드
	 * @return blogList 블로그 총 레코드 수
	 * @throws Exception
	 */
	public int getBlogCountBySearchForBackend(
			int category_id,
			int type,
			String word
	) throws Exception {
		
		// 쿼리문 작성작성(비밀 기록 전부 추출)
		StringBuffer buff = new StringBuffer();
		
		buff.append("select count(t1.blog_id) ");
		// from 블로그,멤버
		buff.append("from blog_master t1 ");
		buff.append("left outer join entry_master t2 ");
		buff.append("on (t1.latest_entry_id = t2.entry_id ");
		buff.append("and t2.entry_status_id = ?), ");
		buff.append("member_master t3, ");
		// 블로그 멤버
		buff.append("blogmember_master t4, ");
		buff.append("category_master t5 ");
		// where 절
		buff.append("where t1.blog_status_id in (?, ?) ");
		buff.append("and t4.blogmember_status_id = ? ");
		buff.append("and t5.category_status_id = ? ");
		buff.append("and t1.blog_id = t4.blog_id ");
		// No t6 join here, so this count can include blogs that getBlogListBySearchForBackend
		// drops for lacking a member_id -1 row; the paged list and this total can disagree.
		buff.append("and t1.category_id = t5.category_id ");
		buff.append("and t3.member_id = t4.member_id ");
		
		// 카테고리 아이디가 0보다 크면 검색 조건에 추가
		if (category_id > 0)
			buff.append("and t1.category_id = ? ");
		
		// 타입이 타이틀 또는 닉네이면 like 조건 추가를 아니면 생략
		switch (type) {
		case 1 :
			buff.append("and ");
			buff.append("t1.title like ? ");
			break;
		case 2 :
			buff.append("and ");
			buff.append("t3.nic_name like ? ");
			break;
		}
		
		// 커넥션, statment 객체 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 담을 객체 초기화
		int cnt = 0;
		
		try {
			
			// 연결 받기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(buff.toString());
			
			// ? 에 맞게 파라미터 세팅
			int setCnt = 0;
			// 검색하려는 엔트리의 상태값
			smt.setInt(++setCnt, 1);
			// 블로그 상태값
			smt.setInt(++setCnt, 1);
			smt.setInt(++setCnt, 2);
			// 블로그 멤버 상태값
			smt.setInt(++setCnt, 1);
			// 카테고리 상태값
			smt.setInt(++setCnt, 1);
			// 검색 카테고리 아이디
			if (category_id > 0)
				smt.setInt(++setCnt, category_id);
			// 검색 키워드
			switch (type) {
				case 1 :
				case 2 :
					smt.setString(++setCnt, "%" + word + "%");
					break;
			}
			
			// 쿼리 실행
			ret = smt.executeQuery();
			
			if (ret.next())
				cnt = ret.getInt(1);
				
		} catch (Exception e) {
			log.error("BlogListDao.getBlogCountBySearch : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getBlogCountBySearch : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		return cnt;
	}
	
	
	/**
	 * 핫 블로그 리스트 가져오기.
	 * 핫 블로그는 갯수 제한이 없음.
	 * @param memberId 멤버아이디
	 * @return hotBlogList 핫블로그 리스트
	 * @throws Exception
	 */
	public List getHotBlogList(int memberId) throws Exception {
		// 쿼리문 작성
		String sql = "select "
			+ "A.hotblog_id, A.blog_id, A.intro, A.order_num, "
			+ "A.hotblog_status_id, A.create_date, A.update_date, "
			+ "B.title, B.data_dir, "
			+ "C.entry_id, C.member_id, C.entry_title, C.entry_body, "
			+ "C.picture_size, C.img_type, C.disp_date, "
			+ "C.data_dir as entry_data_dir, "
			+ "E.member_id, E.nic_name, "
			+ "F.group_name, "
			+ "F.member_id as latest_entry_writer_id, F.nic_name as latest_entry_writer, "
			+ "F.member_status_id, "
			+ "G.category_name "
			// from A = 핫블로그
			+ "from ("
				+ "select t1.hotblog_id, t1.blog_id, t1.intro, t1.order_num, "
				+ "t1.hotblog_status_id, t1.create_date, t1.update_date "
				+ "from hotblog_master t1 "
				+ "where hotblog_status_id = ? "
				// 공개 상태 블로그
				+ "and exists ("
				+ "select blog_id "
				+ " from blog_master t2 "
				+ " where blog_status_id = ? "
				+ " and public_status_id = ? "
				+ " and blogtype_id = ? "
				+ " and not p_latest_entry_id is null "
				// 카테고리가 정상 상태여야 함
				+ " and exists "
				+ " (select category_id "
				+ "  from category_master t3 "
				+ "  where category_status_id = ? "
				+ "  and t2.category_id = t3.category_id)"
				+ "  and t1.blog_id = t2.blog_id"
				+ ") "
				// 블로그 아이디가 블로그 맴버에도 존재하여야 함
				+ "and exists ("
				+ "select blog_id "
				+ " from blogmember_master t4 "
				+ " where blogmember_status_id = ? "
				// 맴버가 읽을수 있는 비밀가도 핫블로그에 있어야하므로!
				+ " and t4.blog_id in "
				+ " (select distinct blog_id from blogmember_master bm "
				+ "  where bm.member_id in (-1, ?) and blog_read = true "
				+ "and blogmember_status_id <> 3) "
				// 블로그 아이디가 멤버 마스터에도 존재해야함
				+ " and exists "
				+ " (select member_id "
				+ "  from member_master t5 "
				+ "  where t4.member_id = t5.member_id)"
				+ "  and t1.blog_id = t4.blog_id"
				+ ")"
			+ ") A "
			// B = 블로그
			+ "left outer join "
			+ "blog_master B on "
			+ "(A.blog_id = B.blog_id) "
			// C = 게시일순 1위 글
			+ "left outer join "
			+ "entry_master C on "
			+ "(B.p_latest_entry_id = C.entry_id) "
			// D = 블로그 맴버 중 블로그 오너
			+ "left outer join ("
			+ "select blog_id, member_id "
			+ " from blogmember_master "
			+ " where blogmember_status_id = ?"
			+ ") D on (A.blog_id = D.blog_id) "
			// E = 블로그 오너
			+ "left outer join "
			+ "member_master E on "
			+ "(D.member_id = E.member_id) "
			// F = 게시일순 1위 글 작성자 이름과 아이디
			+ "left outer join "
			+ "membergroup_name F on "
			+ "(C.member_id = F.member_id) "
			// G = 카테고리 이름
			+ "left outer join "
			+ "category_master G on "
			+ "(B.category_id = G.category_id) "
			// 순서대로 출력
			+ "order by A.order_num ";
		
		// 정의 및 초기화
		Connection con = null;
		PreparedStatement smt = null;
		ResultSet ret = null;
		
		// 결과값 저장 객체 초기화
		List list = null;
		HotBlog hotBlog = null;
		
		// Placeholder counter; the eight setInt calls must follow the order of ? in sql: hotblog
		// status, blog status, public status, blog type, category status, blogmember status,
		// memberId, owner status.
		int i = 0;
		
		try {
			// 연결 맺기
			con = DBUtil.getConnection();
			// prepare 객체 초기화
			smt = con.prepareStatement(sql);
			
			// ? 에 맞게 파라미터 세팅
			// 핫블로그
			smt.setInt(++i, 1);
			// 블로그 상태
			smt.setInt(++i, 1);
			// 블로그 공개 상태
			smt.setInt(++i, 1);
			// 블로그 타입
			smt.setInt(++i, 2);
			// 카테고리
			smt.setInt(++i, 1);
			// 멤버 블로그
			smt.setInt(++i, 1);
			// 비밀 기록 판단용
			smt.setInt(++i, memberId);
			// 오너 검색용
			smt.setInt(++i, 1);
			
			// 쿼리 실행 후 결과값 저장
			ret = smt.executeQuery();
			
			// 결과 값을 저장할 객체 초기화
			list = new ArrayList();
			// Rows come back ordered by order_num with no limit. A hot blog with more than one
			// blogmember row in status 1 appears once per such row through join D.
			while (ret.next()) {
				hotBlog = new HotBlog();
				
				hotBlog.setHotBlogId(new Integer(ret.getInt("hotblog_id")));
				hotBlog.setBlogId(new Integer(ret.getInt("blog_id")));
				hotBlog.setIntro(ret.getString("intro"));
				hotBlog.setHotblogStatusId(new Integer(
						ret.getInt("hotblog_status_id")));
				hotBlog.setCreateDate(DBUtil.getDate(
						ret.getTimestamp("create_date")));
				hotBlog.setUpdateDate(DBUtil.getDate(
						ret.getTimestamp("update_date")));
				hotBlog.setBlogTitle(ret.getString("title"));
				hotBlog.setBlogDataDir(new Integer(
						ret.getInt("data_dir")));
				hotBlog.setEntryId(new Integer(ret.getInt("entry_id")));
				hotBlog.setEntryTitle(ret.getString("entry_title"));
				hotBlog.setEntryBody(ret.getString("entry_body"));
				hotBlog.setDispDate(DBUtil.getDate(
						ret.getTimestamp("disp_date")));
				hotBlog.setEntryDataDir(new Integer(
						ret.getInt("entry_data_dir")));
				hotBlog.setEntryPictureSize(new Integer(
						ret.getInt("picture_size")));
				hotBlog.setImgType(ret.getString("img_type"));
				// The select list holds both C.member_id and E.member_id; lookup by the bare name
				// "member_id" returns the first matching column, which is C.member_id.
				hotBlog.setMemberId(new Integer(ret.getInt("member_id")));
				hotBlog.setNicName(ret.getString("nic_name"));
				hotBlog.setGroupName(ret.getString("group_name"));
				hotBlog.setEntryWriterId(new Integer(
						ret.getInt("latest_entry_writer_id")));
				hotBlog.setEntryWriter(ret.getString("latest_entry_writer"));
				hotBlog.setCategoryName(ret.getString("category_name"));
				// Two extra queries per row, run while this connection and result set are still
				// open; entry_id is 0 when the blog has no latest entry, and that 0 is passed on.
				hotBlog.setCommentNum(new Integer(getEntryCommentNum(
						hotBlog.getEntryId().intValue())));
				hotBlog.setTrackbackNum(new Integer(getEntryTrackbackNum(
						hotBlog.getEntryId().intValue())));
				hotBlog.setMemberStatusId(
						new Integer(ret.getInt("member_status_id")));
				list.add(hotBlog);
			}
		} catch (Exception e) {
			log.error("BlogListDao.getHotBlogList : Exception ", e);
			throw e;
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (smt != null)
					smt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				log.warn("BlogListDao.getHotBlogList : " + 
						"Fail to clean up connection.", e);
				throw e;
			}
		}
		return list;
	}
}
