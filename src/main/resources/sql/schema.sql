-- PostgreSQL schema for prisavia, derived from the SQL in the DAOs (prisavia.ejb.dao) and DBUtil.
-- Load into a freshly created, empty database:
--   psql -v ON_ERROR_STOP=1 -d <db> -f schema.sql

-- Sequences -------------------------------------------------------------------

CREATE SEQUENCE access_data_id;
CREATE SEQUENCE blog_id;
CREATE SEQUENCE blog_reader_id;
CREATE SEQUENCE bloggroup_id;
CREATE SEQUENCE blogmember_id;
CREATE SEQUENCE category_id;        -- categories and tags (BlogDao.getNextTagId) share it
CREATE SEQUENCE category_order_num;
CREATE SEQUENCE comment_id;
CREATE SEQUENCE day_report_id;
CREATE SEQUENCE entry_id;
CREATE SEQUENCE entrytag_id;
CREATE SEQUENCE event_id;
CREATE SEQUENCE event_date_id;
CREATE SEQUENCE event_member_id;
CREATE SEQUENCE favorite_id;
CREATE SEQUENCE group_id;
CREATE SEQUENCE hotblog_id;
CREATE SEQUENCE link_id;
CREATE SEQUENCE login_data_id;
CREATE SEQUENCE member_id;
CREATE SEQUENCE operator_id;
CREATE SEQUENCE rating_master_id;
CREATE SEQUENCE report_summary_id;
CREATE SEQUENCE template_id;
CREATE SEQUENCE trackback_id;

-- DBUtil.getSequence: "select get_seq(?)" with the sequence name bound by setString, read by getInt.
CREATE FUNCTION get_seq(text) RETURNS integer
    LANGUAGE sql
    AS $$ SELECT nextval($1::regclass)::integer $$;

-- The SQL calls TO_DATE on timestamp columns (disp_date, create_date) and on int parameters
-- (the year): PostgreSQL before 8.3 cast both to text by itself; these overloads do that cast.
CREATE FUNCTION to_date(timestamp, text) RETURNS date
    LANGUAGE sql IMMUTABLE
    AS $$ SELECT to_date($1::text, $2) $$;

CREATE FUNCTION to_date(integer, text) RETURNS date
    LANGUAGE sql IMMUTABLE
    AS $$ SELECT to_date($1::text, $2) $$;

-- Tables ----------------------------------------------------------------------

CREATE TABLE service_common (
    image_size             integer,   -- KB: upload limit is image_size * 1024 bytes
    clip_size              integer,   -- read only by the web tier
    tag_num                integer,   -- max tags per blog
    delete_blogreader_span integer,   -- days of blog_reader rows kept
    login_page_flag        boolean,   -- read only by the web tier
    member_reg_flag        boolean,   -- read only by the web tier
    mail_subject           text,      -- prefix of every mail subject, and "servicename" in mails
    mail_from              text,      -- sender address of every mail
    logo_picture_size      integer,   -- read only by the web tier
    blog_reader_flag       boolean,   -- blogreader_accept_flag given to members imported from CSV
    cb_common_password     text,      -- shared single-sign-on password (CBCookieManager)
    partner_id             text,      -- read only by the web tier
    create_date            timestamp,
    update_date            timestamp
);

CREATE TABLE group_master (
    group_id        integer PRIMARY KEY,
    group_name      text UNIQUE,      -- duplicate group -> 23505 -> DuplicationException
    grouptype_id    integer,
    group_status_id integer,
    create_date     timestamp,
    regist_date     timestamp,
    update_date     timestamp
);

CREATE TABLE member_master (
    member_id              integer PRIMARY KEY,
    account                text UNIQUE,  -- duplicate account -> 23505 -> DuplicationException
    password               text,
    tmp_password           text,
    pc_email               text,
    change_pc_email        text,
    mb_email               text,
    change_mb_email        text,
    group_id               integer,
    nic_name               text,
    blogreader_accept_flag boolean,
    blogregist_accept_flag boolean,
    sex                    integer,
    sex_pub_flag           boolean,
    pref                   text,
    pref_pub_flag          boolean,
    birth_year             integer,
    birth_year_pub_flag    boolean,
    birth_month            integer,
    birth_month_pub_flag   boolean,
    blood_type             integer,
    blood_type_pub_flag    boolean,
    intro                  text,
    intro_picture_size     integer,
    exit_reason            text,
    member_status_id       integer,
    create_date            timestamp,
    regist_date            timestamp,
    update_date            timestamp
);

CREATE TABLE operator_master (
    operator_id        integer PRIMARY KEY,
    account            text UNIQUE,   -- duplicate account -> 23505 -> DuplicationException
    password           text,
    name               text,
    detail             text,
    operator_status_id integer,
    create_date        timestamp,
    regist_date        timestamp,
    update_date        timestamp
);

CREATE TABLE category_master (
    category_id        integer PRIMARY KEY,
    category_name      text,
    order_num          integer,
    category_status_id integer,
    parent_id          integer,
    create_date        timestamp,
    regist_date        timestamp,
    update_date        timestamp
);

CREATE TABLE template_master (
    template_id        integer PRIMARY KEY,
    template_name      text,
    file_name          text,
    file_data          text,
    template_status_id integer,
    create_date        timestamp,
    regist_date        timestamp,
    update_date        timestamp
);

CREATE TABLE blog_master (
    blog_id               integer PRIMARY KEY,
    category_id           integer,
    public_status_id      integer,
    title                 text,
    detail                text,
    password              text,
    entry_num             integer,
    c_entry_num           integer,
    access_num            integer,
    entry_admit_num       integer,
    comment_admit_num     integer,
    latest_entry_id       integer,
    p_latest_entry_id     integer,
    template_id           integer,
    comment_accept_flag   boolean,
    trackback_accept_flag boolean,
    blogtype_id           integer,
    data_dir              integer,
    blog_status_id        integer,
    create_date           timestamp,
    regist_date           timestamp,
    update_date           timestamp
);

CREATE TABLE blogmember_master (
    blogmember_id             integer PRIMARY KEY,
    blog_id                   integer,
    member_id                 integer,
    entry_mail_pc             boolean,
    entry_mail_mb             boolean,
    comment_mail_pc           boolean,
    comment_mail_mb           boolean,
    entry_summary_mail_flag   boolean DEFAULT true,   -- addBlogMember leaves both out: mail at once
    comment_summary_mail_flag boolean DEFAULT true,
    blogmember_status_id      integer,
    blog_read                 boolean,
    entry_write               boolean,
    entry_write_admit         boolean,
    comment_write             boolean,
    comment_write_admit       boolean,
    create_date               timestamp,
    regist_date               timestamp,
    update_date               timestamp
);

CREATE TABLE bloggroup_master (
    bloggroup_id              integer PRIMARY KEY,
    blog_id                   integer,
    group_id                  integer,
    entry_mail_pc             boolean,
    entry_mail_mb             boolean,
    comment_mail_pc           boolean,
    comment_mail_mb           boolean,
    entry_summary_mail_flag   boolean,
    comment_summary_mail_flag boolean,
    bloggroup_status_id       integer,
    blog_read                 boolean,
    entry_write               boolean,
    entry_write_admit         boolean,
    comment_write             boolean,
    comment_write_admit       boolean,
    create_date               timestamp,
    regist_date               timestamp,
    update_date               timestamp
);

CREATE TABLE entry_master (
    entry_id              integer PRIMARY KEY,
    blog_id               integer,
    member_id             integer,
    entry_title           text,
    entry_body            text,
    data_dir              integer,
    picture_position_id   integer,
    picture_size          integer,
    img_type              text,
    appending_flag        boolean,
    comment_accept_flag   boolean,
    trackback_accept_flag boolean,
    entry_plainedit_flag  boolean,
    entry_eventedit_flag  boolean,
    public_flag           boolean,
    rec_type              integer,
    comment_seq           integer,
    access_num            integer DEFAULT 0,   -- access_num = access_num + 1
    rating_num            integer DEFAULT 0,   -- rating_num = rating_num + 1
    -- Written with setTimestamp, compared with current_timestamp and read by to_char(.., 'yyyymmdd'),
    -- so timestamp; TO_DATE(disp_date, ...) goes through the to_date(timestamp, text) above.
    disp_date             timestamp,
    entry_status_id       integer,
    create_date           timestamp,
    update_date           timestamp
);

CREATE TABLE comment_master (
    comment_id        integer PRIMARY KEY,
    entry_id          integer,
    member_id         integer,
    writer_name       text,
    comment           text,
    disp_num          integer,
    rec_type          integer,
    appending_flag    boolean,
    comment_status_id integer,
    res_comment_id    integer,
    create_date       timestamp,
    regist_date       timestamp,
    update_date       timestamp
);

CREATE TABLE trackback_master (
    trackback_id        integer PRIMARY KEY,
    entry_id            integer,
    title               text,
    url                 text,
    excerpt             text,
    blog_name           text,
    trackback_status_id integer,
    create_date         timestamp,
    regist_date         timestamp,
    update_date         timestamp
);

CREATE TABLE tag_master (
    tag_id        integer PRIMARY KEY,
    blog_id       integer,
    tag_name      text,
    tag_status_id integer,
    create_date   timestamp,
    regist_date   timestamp,
    update_date   timestamp
);  -- no UNIQUE on tag names: tags are soft-deleted (tag_status_id) and duplicates are found by query

CREATE TABLE entrytag_master (
    entrytag_id        integer PRIMARY KEY,
    tag_id             integer,
    entry_id           integer,
    entrytag_status_id integer,
    create_date        timestamp,
    update_date        timestamp
);

CREATE TABLE favorite_master (
    favorite_id               integer PRIMARY KEY,
    blog_id                   integer,
    member_id                 integer,
    entry_mail_pc             boolean,
    entry_mail_mb             boolean,
    comment_mail_pc           boolean,
    comment_mail_mb           boolean,
    entry_summary_mail_flag   boolean DEFAULT true,   -- addFavorite leaves both out: mail at once
    comment_summary_mail_flag boolean DEFAULT true,
    favorite_status_id        integer,
    create_date               timestamp,
    update_date               timestamp
);

CREATE TABLE hotblog_master (
    hotblog_id        integer PRIMARY KEY,
    blog_id           integer,
    intro             text,
    order_num         integer,
    hotblog_status_id integer,
    create_date       timestamp,
    update_date       timestamp
);

CREATE TABLE link_master (
    link_id        integer PRIMARY KEY,
    member_id      integer,
    link_title     text,
    link_detail    text,
    link_url       text,
    link_status_id integer,
    create_date    timestamp,
    regist_date    timestamp,
    update_date    timestamp
);

CREATE TABLE blog_reader (
    blog_reader_id         integer PRIMARY KEY,
    blog_id                integer,
    entry_id               integer,
    member_id              integer,
    entry_flag             boolean,
    blogreader_accept_flag boolean,
    add_comment            integer,
    reading_date           timestamp
);

CREATE TABLE rating_master (
    rating_master_id integer PRIMARY KEY,
    entry_id         integer,
    member_id        integer,
    rating_date      timestamp
);

CREATE TABLE event_master (
    event_id        integer PRIMARY KEY,
    entry_id        integer,
    event_title     text,
    event_schedule  text,
    event_body      text,
    event_status_id integer,
    create_date     timestamp,
    update_date     timestamp
);

CREATE TABLE event_date_master (
    event_date_id        integer PRIMARY KEY,
    event_id             integer,
    event_date_title     text,
    event_date_status_id integer,
    create_date          timestamp,
    update_date          timestamp
);

CREATE TABLE event_member_master (
    event_member_id        integer PRIMARY KEY,
    event_id               integer,
    event_date_id          integer,
    member_id              integer,
    event_member_title     text,
    event_member_status_id integer,
    status                 integer,
    create_date            timestamp,
    update_date            timestamp
);

CREATE TABLE login_data (
    login_data_id integer PRIMARY KEY,
    member_id     integer,
    rec_type      integer,
    login_date    timestamp
);

CREATE TABLE access_data (
    access_data_id integer PRIMARY KEY,
    member_id      integer,
    rec_type       integer,
    access_date    timestamp
);

-- create_date: date_trunc/to_char and current_timestamp need timestamp; TO_DATE(create_date, ...) goes through to_date(timestamp, text).
CREATE TABLE day_report (
    day_report_id  integer PRIMARY KEY,
    blog_num       integer,
    member_num     integer,
    pc_entry_num   integer,
    mb_entry_num   integer,
    pc_comment_num integer,
    mb_comment_num integer,
    pc_access_num  integer,
    mb_access_num  integer,
    pc_login_num   integer,
    mb_login_num   integer,
    create_date    timestamp
);

-- Read only here (one row); an outside batch fills it, drawing ids from report_summary_id.
CREATE TABLE report_summary (
    report_summary_id integer PRIMARY KEY,
    total_blog_num    integer,
    total_member_num  integer,
    total_entry_num   integer,
    total_access_num  integer,
    create_date       timestamp,
    update_date       timestamp
);

-- Views -----------------------------------------------------------------------

-- Members with their group's name: never written, only joined like a table. LEFT JOIN because a
-- member without a group has group_id NULL and must still be found (e.g. MemberDao.getMember).
CREATE VIEW membergroup_name AS
    SELECT m.*, g.group_name
    FROM member_master m
    LEFT JOIN group_master g ON g.group_id = m.group_id;

-- Blog counters ---------------------------------------------------------------

-- blog_master's entry_num, c_entry_num, latest_entry_id, p_latest_entry_id, entry_admit_num and
-- comment_admit_num are read by the lists (e.g. "entry_num - c_entry_num > 0", "p_latest_entry_id
-- = entry_id") but no SQL of the code writes them: the database keeps them. Entry status 1 is
-- posted, 4 waits for approval; comment status 4 waits for approval. c_entry_num counts the posted
-- entries that are not public, so entry_num - c_entry_num is the number of public ones, and
-- p_latest_entry_id is the newest public one.
CREATE FUNCTION refresh_blog_counters(integer) RETURNS void
    LANGUAGE sql
    AS $$
    UPDATE blog_master SET
        entry_num = (SELECT count(*) FROM entry_master WHERE blog_id = $1 AND entry_status_id = 1),
        c_entry_num = (SELECT count(*) FROM entry_master WHERE blog_id = $1 AND entry_status_id = 1
                       AND NOT coalesce(public_flag, false)),
        entry_admit_num = (SELECT count(*) FROM entry_master WHERE blog_id = $1 AND entry_status_id = 4),
        comment_admit_num = (SELECT count(*) FROM comment_master c JOIN entry_master e ON e.entry_id = c.entry_id
                             WHERE e.blog_id = $1 AND c.comment_status_id = 4),
        latest_entry_id = (SELECT entry_id FROM entry_master WHERE blog_id = $1 AND entry_status_id = 1
                           ORDER BY disp_date DESC, entry_id DESC LIMIT 1),
        p_latest_entry_id = (SELECT entry_id FROM entry_master WHERE blog_id = $1 AND entry_status_id = 1
                             AND public_flag ORDER BY disp_date DESC, entry_id DESC LIMIT 1)
    WHERE blog_id = $1
    $$;

CREATE FUNCTION entry_counters() RETURNS trigger
    LANGUAGE plpgsql
    AS $$
BEGIN
    IF TG_OP <> 'INSERT' THEN
        PERFORM refresh_blog_counters(OLD.blog_id);
    END IF;
    IF TG_OP <> 'DELETE' THEN
        PERFORM refresh_blog_counters(NEW.blog_id);
    END IF;
    RETURN NULL;
END
$$;

CREATE FUNCTION comment_counters() RETURNS trigger
    LANGUAGE plpgsql
    AS $$
BEGIN
    PERFORM refresh_blog_counters(e.blog_id) FROM entry_master e
        WHERE e.entry_id = CASE WHEN TG_OP = 'DELETE' THEN OLD.entry_id ELSE NEW.entry_id END;
    RETURN NULL;
END
$$;

CREATE TRIGGER entry_counters AFTER INSERT OR UPDATE OF blog_id, entry_status_id, public_flag, disp_date OR DELETE ON entry_master
    FOR EACH ROW EXECUTE FUNCTION entry_counters();

CREATE TRIGGER comment_counters AFTER INSERT OR UPDATE OF comment_status_id, entry_id OR DELETE ON comment_master
    FOR EACH ROW EXECUTE FUNCTION comment_counters();

-- Rows the code expects -------------------------------------------------------

-- CommonDao.getService reads the first (only) row; every mail and upload needs it.
INSERT INTO service_common (
    image_size, clip_size, tag_num, delete_blogreader_span, login_page_flag, member_reg_flag,
    mail_subject, mail_from, logo_picture_size, blog_reader_flag, cb_common_password, partner_id,
    create_date, update_date)
VALUES (
    500, 500, 20, 90, false, true,
    '[prisavia] ', 'noreply@localhost', 100, true, NULL, NULL,
    current_timestamp, current_timestamp);

-- The default design: MBUserBean.setBlog and AtomUtil.toBlog give new blogs template_id 0, and
-- BlogDao.getBlog inner-joins template_master, so such a blog is found only with this row.
-- BackendBean.setTemplate never writes id 0 (it draws ids from template_id, which starts at 1);
-- the file name follows its naming, Encoder.encode(id) + ".css".
INSERT INTO template_master (template_id, template_name, file_name, file_data, template_status_id, create_date, regist_date)
VALUES (0, 'default', 'lbm9tPX_jqN5.css', '', 1, current_timestamp, current_timestamp);

-- The guest: every new blog gets a blogmember_master row for member_id -1 (BlogDao.addBlog), and
-- the lists of blogs a viewer may read join it to member_master with member_status_id 2
-- ("mm.member_id in (-1, ?)"); member lists leave it out with "member_id <> -1". No account and
-- no password, so nobody logs in as it. Group -1 (the guest group of bloggroup_master) sorts it
-- first in BlogDao.getBlogMemberList ("order by a.group_id"), where PCUserBean.updateRole takes
-- key "0" for the guest.
INSERT INTO member_master (member_id, account, password, group_id, nic_name, blogreader_accept_flag, blogregist_accept_flag, member_status_id, create_date, regist_date)
VALUES (-1, NULL, NULL, -1, 'guest', false, false, 2, current_timestamp, current_timestamp);
