/*
 * Remote EJB interface for a mail service whose methods take entries, comments, a Service or plain
 * ids and strings. All methods return void except test. Each declares RemoteException, and the
 * Entry, Comment and Service arguments are copied across the remote call, so the implementation
 * never works on the caller's own instances.
 */
package prisavia.ejb;

import prisavia.data.Comment;
import prisavia.data.Entry;
import prisavia.data.Service;

public interface MailManager extends javax.ejb.EJBObject {

	public void setBlogEntry(String p0, String p1, String p2) throws java.rmi.RemoteException;
	public void setProfileImage(String p0,String p1,String p2) throws java.rmi.RemoteException;
	public void sendBlogMemberEntryNotice(Entry p0, int p1) throws java.rmi.RemoteException;
	public void sendBlogOwnerForApproval(Entry p0) throws java.rmi.RemoteException;
	public void sendBlogOwnerForApprovalComment(Entry p0, Comment p1, int p2) throws java.rmi.RemoteException;
	public void sendBlogMemberCommentNotice(Entry p0, Comment p1, int p2) throws java.rmi.RemoteException;
	public void sendFavoriteBlogEntryNotice(Entry p0, int p1) throws java.rmi.RemoteException;
	public void sendFavoriteBlogCommentNotice(Entry p0, Comment p1, int p2) throws java.rmi.RemoteException;
	public void sendAddBlogMemberNotice(int p0, int p1) throws java.rmi.RemoteException;

	/**
	 * Unlike the p0-style methods above, this method and the ones after it keep descriptive
	 * parameter names.
	 */
	public void memberRegistMail(String confirmStr) throws java.rmi.RemoteException;	
    
	public void sendAddEntry(int entryCategory,int blogId,int entryId,boolean isGroupBlog,Service service) throws java.rmi.RemoteException;	
	public void sendSetProfImage(int imageId,int myMemberId) throws java.rmi.RemoteException;	
	/**
	 * The four summary methods take no arguments, so what they send depends only on what the
	 * implementation reads for itself.
	 */
	public void sendSummaryMailsForEntry() throws java.rmi.RemoteException;	
	public void sendSummaryMailsForComment() throws java.rmi.RemoteException;
	public void sendSummaryMailsForFavoriteEntry() throws java.rmi.RemoteException;	
	public void sendSummaryMailsForFavoriteComment() throws java.rmi.RemoteException;	    
	/**
	 * Parameter names differ from MailManagerLocal.mailTest, but the three String positions line
	 * up.
	 */
	public void mailTest(String subject, String mailTitle, String toAddress) throws java.rmi.RemoteException;
	public String test() throws java.rmi.RemoteException;
}
