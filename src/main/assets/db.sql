-- 数据库建表脚本：DBHelper首次打开数据库时执行，语句以分号分隔

-- 用户
CREATE TABLE USER (_id TEXT, UserName TEXT, UserPsw TEXT, LastLoginTime TEXT, bookID TEXT, bookName TEXT);

-- 专业、专业与类别
CREATE TABLE major (majorid TEXT, majorname TEXT, majorpic TEXT, majorseqence INTEGER);
CREATE TABLE major_topic (majorid TEXT, topicid TEXT);

-- 书籍、书架、下载、购物车
CREATE TABLE book (bookid TEXT, bookmajorid TEXT, booktopicid TEXT, bookmajorname TEXT, bookname TEXT, bookurl TEXT, bookauthor TEXT, bookintroauthor TEXT, bookpublisher TEXT, bookpublishdate TEXT, bookpage TEXT, bookcontent TEXT, bookinitprice TEXT, bookprice TEXT, bookrecommend TEXT, bookcanusecard INTEGER, bookoos INTEGER, bookisbn TEXT);
CREATE TABLE book_shelf (bookid TEXT, uid TEXT, isshow INTEGER, isbuy INTEGER, updatetime TEXT, closebookTime TEXT, closebookTag TEXT);
CREATE TABLE book_download (uid TEXT, bookid TEXT, bookname TEXT, downloadurl TEXT, isdownload INTEGER, downloadsize NUMERIC, fileSize NUMERIC, loadState NUMERIC);
CREATE TABLE book_download_problem (uid TEXT, bookid TEXT, endindex TEXT, isdownload INTEGER);
CREATE TABLE book_user_book (bookId TEXT, uid TEXT);
CREATE TABLE shopp_cart (bookid TEXT, bookname TEXT, bookprice TEXT, bookimage TEXT);

-- 推荐应用
CREATE TABLE moreapp (appId TEXT, packageName TEXT, appName TEXT, appNameRecommend TEXT, platForm TEXT, siteName TEXT, downloadLink TEXT, appUrl TEXT, orderShow INTEGER);

-- 推送消息
CREATE TABLE msg_push (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message INTEGER, updateTime TEXT);

-- 阅读：划线/笔记/答疑位置、阅读位置、书签、笔记、页面信息、章节
CREATE TABLE user_action_record (pid TEXT, oid TEXT, sid TEXT, chapter_name TEXT, chapter_id TEXT, date TEXT, user_id TEXT, book_id TEXT, page_index INTEGER, position TEXT, json_text TEXT, type INTEGER, content TEXT, noteContent TEXT, piece_id TEXT, piece_name TEXT, section_id TEXT);
CREATE TABLE read_position_record (user_id TEXT, book_id TEXT, pid TEXT, html_index INTEGER, progress TEXT);
CREATE TABLE bookmark (book_id TEXT, html_index INTEGER, pid TEXT, content TEXT, date TEXT, uid TEXT, chapter_id TEXT, progress TEXT);
CREATE TABLE user_note (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id TEXT, submit_date TEXT, note_content TEXT, book_id TEXT, book_name TEXT, chapter_id TEXT, chapter_name TEXT, selection_id TEXT, selection_name TEXT, oid TEXT);
CREATE TABLE book_pageInfo (book_id TEXT, text_size TEXT, widths TEXT);
CREATE TABLE chapter (id TEXT, name TEXT);
CREATE TABLE section (id TEXT, name TEXT);

-- 答疑
CREATE TABLE user_faq (_id INTEGER PRIMARY KEY AUTOINCREMENT, faq_id TEXT, submit_date TEXT, faq_content TEXT, answer_content TEXT, answer_date TEXT, is_answer TEXT, answerer TEXT, book_id TEXT, book_name TEXT, chapter_id TEXT, chapter_name TEXT, selection_id TEXT, selection_name TEXT, quote_content TEXT, question_id TEXT, is_read TEXT, faq_type TEXT, is_draft TEXT, oid TEXT, old_content TEXT, is_topic TEXT, topic_id TEXT, piece_id TEXT);

-- 题库
CREATE TABLE QZ_QUESTION_TYPE (quesTypeID TEXT, createTime TEXT, paperTypeName TEXT, quesViewType TEXT, status TEXT, description TEXT, sequence NUMERIC, viewTypeName TEXT, creator TEXT);
CREATE TABLE QZ_QUESTION (questionID TEXT, quesTypeID INTEGER, createTime TEXT, limitMinute TEXT, lecture TEXT, status TEXT, answer TEXT, score REAL, splitScore TEXT, creator TEXT, content TEXT, modifyStatus TEXT, parentID TEXT, quesViewType TEXT, optNum TEXT, paperid TEXT, chapterid TEXT, ebookid TEXT, analysis TEXT, sequence NUMERIC, sectionID TEXT, user_answer TEXT, uid TEXT);
CREATE TABLE QZ_QUESTION_OPTION (questionID TEXT, quesOption TEXT, quesValue TEXT, sequence NUMERIC);
CREATE TABLE QZ_MEMBER_FAV_QUES (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, chapterID TEXT, bookid TEXT, userid TEXT, createTime TEXT, chapterName TEXT, sectionID TEXT, sectionName TEXT);
CREATE TABLE QZ_PAPER_PART (paperID TEXT, partId TEXT, partName TEXT, sequence NUMERIC, uid TEXT);
CREATE TABLE QZ_PAPER_QUESTION (questionID TEXT, paperID TEXT, partID TEXT, sequence NUMERIC, uid TEXT);
CREATE TABLE QZ_QUESTION_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, ebookID TEXT, chapterID TEXT, sectionID TEXT, paperID TEXT, questionID TEXT, uid TEXT)
