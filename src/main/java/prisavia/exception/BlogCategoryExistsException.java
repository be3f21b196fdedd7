package prisavia.exception;

/**
 * ブログカテゴリーが存在する場合に利用します。
 */
public class BlogCategoryExistsException extends ApplicationException{}
