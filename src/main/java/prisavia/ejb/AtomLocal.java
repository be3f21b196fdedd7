package prisavia.ejb;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.io.ParsingFeedException;

import javax.ejb.EJBLocalObject;

import prisavia.data.Introspection;
import prisavia.exception.AuthorizationException;
import prisavia.exception.FileExistsException;
import prisavia.exception.InvalidLoginException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.LimitTagException;
import prisavia.exception.TagExistsException;

/**
 * Local view of the same operations as Atom, without RemoteException. Keep its signatures in step
 * with Atom.
 */
public interface AtomLocal extends EJBLocalObject {
    
    /**
     * Looks up by user name and does not declare AuthorizationException.
     */
    Introspection getIntrospection(String userName) throws InvalidLoginException,InvalidParameterException;
    /**
     * コレクション要求
     * <p> ユーザが所有するすべてのブログ情報全体(<code>prisaviaId</code>)を返す
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param max 最大要求件数
     * @return ブログデータ集合体
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Feed getCollection(String prisaviaId,String[] path,int max) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * ブログ投稿
     * <p> ブログIDを投稿する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param entry 入力ブログ情報
     * @return 入力ブログ情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     * @exception ParsingFeedException
     */
    Entry postBlog(String prisaviaId,Entry entry) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException;
    
    /**
     * ブログ取得
     * <p> 指定したブログIDの情報を取得する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @return ブログ情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Entry getBlog(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * ブログ変更
     * <p> 指定したブログの情報を変更する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param entry 入力ブログ情報
     * @return レスポンスは204で返らないのでnull
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Entry putBlog(String prisaviaId,String[] path,Entry entry) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException;
    
    /**
     * ブログ削除
     * <p> 指定したブログを削除する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    void deleteBlog(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * エントリー新規投稿
     * <p> 指定したブログへある+1エントリーを追加する
     * @param prisaviaId 要求元のMOBLOユーザID　
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param entry 入力エントリー情報
     * @return 入力ブログ情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Entry postEntry(String prisaviaId,String[] path,Entry entry) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException;
    
    /**
     * エントリー取得
     * <p> 指定したエントリーの情報を取得する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @return エントリー情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Entry getEntry(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * エントリー変更
     * <p> 指定したエントリーの情報を変更する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param e 入力エントリー情報
     * @return レスポンスは204で返らないのでnull
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Entry putEntry(String prisaviaId,String[] path,Entry e) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException;
    
    /**
     * エントリー削除
     * <p> 指定したエントリーを削除する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    void deleteEntry(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * カテゴリ新規投稿
     * <p> 指定したタグへあるカテゴリを追加する
     * @param prisaviaId  要求元のMOBLOユーザID
     * @param path     要求先URLをセパレータ"/"で分割した文字列配列
     * @param category 入力カテゴリ
     * @return         添付されたカテゴリエントリー
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     * @exception LimitTagException
     * @exception TagExistsException
     */
    Category postCategory(String prisaviaId,String[] path,String category) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException,LimitTagException,TagExistsException;
    
    /**
     * タグ取得
     * <p> 指定したタグの情報を取得する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @return タグ情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Category getCategory(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * タグ変更
     * <p> 指定したタグの情報を変更する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param category 入力カテゴリ
     * @return 入力ブログ情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     * @exception TagExistsException
     */
    Category putCategory(String prisaviaId,String[] path,String category) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException,TagExistsException;
    
    /**
     * カテゴリ削除
     * <p> 指定したカテゴリを削除する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    void deleteCategory(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * コメント新規投稿
     * <p> コメントを追加する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param entry 入力エントリー情報
     * @return コメント情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     * @exception ParsingFeedException
     */
    Entry postComment(String prisaviaId,String[] path,Entry entry) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException;
    
    /**
     * コメント変更
     * <p> 指定したコメントの情報を変更する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param entry 入力エントリー情報
     * @return コメント情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     * @exception ParsingFeedException
     */
    Entry putComment(String prisaviaId,String[] path,Entry entry) throws InvalidLoginException,AuthorizationException,InvalidParameterException,ParsingFeedException;
    
    /**
     * コメント削除
     * <p> 指定したコメントを削除する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    void deleteComment(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * メディア新規投稿
     * <p> 指定したエントリへメディアリンクエントリを追加する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @param content アップロードファイルの内容
     * @param slug ファイル名の指定
     * @return 添付されたリンクエントリー
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     * @exception FileExistsException
     */
    String postMedia(String prisaviaId,String[] path,byte[] content,String slug) throws InvalidLoginException,AuthorizationException,InvalidParameterException,FileExistsException;
    
    /**
     * メディア取得
     * <p> 指定したメディアの情報を取得する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @return メディア情報
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    Entry getMedia(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
    
    /**
     * メディア削除
     * <p> 指定したメディアを削除する
     * @param prisaviaId 要求元のMOBLOユーザID
     * @param path 要求先URLをセパレータ"/"で分割した文字列配列
     * @exception InvalidLoginException
     * @exception AuthorizationException
     * @exception InvalidParameterException
     */
    void deleteMedia(String prisaviaId,String[] path) throws InvalidLoginException,AuthorizationException,InvalidParameterException;
}
