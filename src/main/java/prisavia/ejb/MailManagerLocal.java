/*
 * Local EJB view of MailManager, with the same methods minus RemoteException. Entry, Comment and
 * Service are passed by reference, so the implementation sees, and could alter, the caller's own
 * objects.
 */
package prisavia.ejb;

import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Service;

public interface MailManagerLocal extends javax.ejb.EJBLocalObject {
	
	public void setBlogEntry(String p0, String p1, String p2);
	public void setProfileImage(String p0,String p1,String p2);
	public void sendBlogMemberEntryNotice(Entry p0, int p1);
	public void sendBlogOwnerForApproval(Entry p0);
	public void sendBlogOwnerForApprovalComment(Entry p0, Comment p1, int p2);
	public void sendBlogMemberCommentNotice(Entry p0, Comment p1, int p2);
	public void sendFavoriteBlogEntryNotice(Entry p0, int p1);
	public void sendFavoriteBlogCommentNotice(Entry p0, Comment p1, int p2);
	public void sendAddBlogMemberNotice(int p0, int p1);
	
	public void memberRegistMail(String confirmStr);	
	public void sendAddEntry(int entryCategory,int blogId,int entryId,boolean isGroupBlog,Service service);
	public void sendSetProfImage(int imageId,int myMemberId);
	public void sendSummaryMailsForEntry();
	public void sendSummaryMailsForComment();
	public void sendSummaryMailsForFavoriteEntry();
	public void sendSummaryMailsForFavoriteComment();
  	/**
  	 * Arguments are matched by position, so this lines up with the remote form's subject,
  	 * mailTitle, toAddress.
  	 */
  	public void mailTest(String subject, String text, String addr);
  	public String test();
}
