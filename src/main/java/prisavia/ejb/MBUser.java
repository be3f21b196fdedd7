/*
 * Remote EJB component interface for a blog and membership service, whose implementation the
 * container supplies; clients obtain it from MBUserHome.create() after MBUserUtil.getHome() has
 * looked the home up and cached it. Every method declares java.rmi.RemoteException, which EJB
 * requires of remote interfaces, while MBUserLocal repeats the same operations for in-process
 * callers without it. Arguments and results cross the remote boundary by value, so the
 * prisavia.data types passed here must be valid RMI-IIOP types, and edits a client makes to a
 * returned object stay on the client side. Lists are raw java.util.List, so callers must cast each
 * element.
 */
package prisavia.ejb;

public interface MBUser extends javax.ejb.EJBObject {
    public java.lang.String getRegistToAddr() throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.lang.String getProfileImgToAddr(int p0) 
            throws java.lang.Exception, java.rmi.RemoteException;
    /**
     * Unlike most methods here, which declare the broad java.lang.Exception, a failed login is
     * reported through the specific InvalidLoginException, so a caller can catch it apart from
     * transport errors.
     */
    public prisavia.data.Member login(java.lang.String p0, java.lang.String p1) 
            throws prisavia.exception.InvalidLoginException, 
            java.rmi.RemoteException;
    public void addMember(prisavia.data.Member p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    /**
     * Overloaded with the String form below: the int form returns a single Member, while the
     * String form returns a List, so a String lookup can yield several results or none.
     */
    public prisavia.data.Member getMember(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getMember(java.lang.String p0) 
            throws java.lang.Exception, java.rmi.RemoteException;
    /**
     * Declares no application exception, so any failure inside the bean reaches a remote caller
     * only as a RemoteException.
     */
    public prisavia.data.Member getMemberByAccount(java.lang.String p0) 
            throws java.rmi.RemoteException;
    public void changeMember(prisavia.data.Member p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public void fixationMbEmail(int p0) throws java.rmi.RemoteException;
    public void existMember(prisavia.data.Member p0) throws java.rmi.RemoteException;
    public void changeMyPicture(prisavia.data.Member p0) 
            throws java.rmi.RemoteException;
    public java.lang.String getMemberImgLink() throws java.lang.Exception, 
            java.rmi.RemoteException;
    public void sendPasswordEmail(java.util.List p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    /**
     * setBlog and deleteBlog report their outcome as a boolean rather than through a checked
     * exception, so callers must test the returned flag.
     */
    public boolean setBlog(prisavia.data.Blog p0, prisavia.data.BlogMember p1) 
            throws java.rmi.RemoteException;
    public boolean deleteBlog(int p0, prisavia.data.Blog p1) 
            throws java.rmi.RemoteException;
    public prisavia.data.Blog getBlog(int p0) throws java.rmi.RemoteException;
    public int getMyBlogCount(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getMyBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getMemberBlogCount(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getMemberBlogList(int p0, int p1) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getHotBlogCount() throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getHotBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getNoticeBlogCount() throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getNoticeBlogList(int p0, int p1, int p2, int p3) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public java.util.List getRankingBlogList(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getNewBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    /**
     * The first four parameters have the same types and order as those of getBlogCountBySearch,
     * followed by three more ints; the meaning of each int is fixed by the implementation, not by
     * this signature.
     */
    public java.util.List getBlogListBySearch(int p0, int p1, int p2, 
                                              java.lang.String p3, int p4, 
                                              int p5, int p6) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getBlogCountBySearch(int p0, int p1, int p2, java.lang.String p3) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public prisavia.data.BlogMember getBlogMember(int p0, int p1) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public void sendEntryEmail(prisavia.data.Member p0, java.lang.String p1) 
            throws java.lang.Exception, java.rmi.RemoteException;
    /**
     * Two distinct checked exceptions let a caller tell an AuthenticationException apart from an
     * InvalidParameterException; on success the matching Blog is returned.
     */
    public prisavia.data.Blog authenticate(int p0, java.lang.String p1) 
            throws prisavia.exception.AuthenticationException, 
            prisavia.exception.InvalidParameterException, 
            java.rmi.RemoteException;
    /**
     * Declares only RemoteException, unlike updateEntry, which also declares Exception and returns
     * a boolean.
     */
    public void addEntry(prisavia.data.Entry p0) throws java.rmi.RemoteException;
    public prisavia.data.Entry getEntry(int p0) throws java.rmi.RemoteException;
    public boolean updateEntry(prisavia.data.Entry p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public boolean deleteEntry(prisavia.data.Entry p0) throws java.rmi.RemoteException;
    public int getMyEntryCount(int p0, int p1) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getMyEntryList(int p0, int p1, int p2, int p3) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getPublicEntryCount(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getPublicEntryList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getNewEntryCount(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getNewEntryList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public java.lang.String getEntryImgLink() throws java.lang.Exception, 
            java.rmi.RemoteException;
    public int getEntryCommentNum(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public java.util.List getCommentList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    /**
     * Takes two ints, whereas deleteComment takes one; the two methods are not addressed by the
     * same key shape.
     */
    public prisavia.data.Comment getComment(int p0, int p1) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public void addComment(prisavia.data.Comment p0) throws java.rmi.RemoteException;
    public void deleteComment(int p0) throws java.rmi.RemoteException;
    public boolean addFavorite(int p0, int p1) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public prisavia.data.Favorite getFavorite(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public void deleteFavorite(int p0) throws java.rmi.RemoteException;
    public boolean updateFavorite(prisavia.data.Favorite p0) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public java.util.List getFavoriteBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception, java.rmi.RemoteException;
    public int getFavoriteBlogCount(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    public int getCategoryCount(int p0) throws java.lang.Exception, 
            java.rmi.RemoteException;
    /**
     * Takes a whole Member object alongside four ints, and unlike getCategoryCount it declares no
     * checked application exception.
     */
    public java.util.List getCategoryList(int p0, int p1, int p2, 
                                          prisavia.data.Member p3, int p4) 
            throws java.rmi.RemoteException;
    public java.lang.String createImageURL(int p0, int p1) 
            throws java.rmi.RemoteException;
    public void updateAccessNum(int p0) throws java.rmi.RemoteException;
    public void sendMailAddressConfirm(prisavia.data.Member p0) 
            throws java.rmi.RemoteException;
    public void sendPasswordMail(prisavia.data.Member p0) throws java.rmi.RemoteException;
    /**
     * Returns nothing, so the only signal of a failed check is one of the two license exceptions;
     * a normal return means neither was raised.
     */
    public void checkLicense(prisavia.util.license.License p0, 
                             prisavia.util.license.LicenseCriteria p1) 
            throws prisavia.exception.license.LicenseExpiredException, 
            prisavia.exception.license.LicenseUserLimitExceededException, 
            java.rmi.RemoteException;
    public prisavia.data.Service getService() throws java.rmi.RemoteException;
    /**
     * Five positional arguments, three ints and then two booleans; because of that order, swapping
     * arguments of the same type compiles silently.
     */
    public void addBlogReader(int p0, int p1, int p2, boolean p3, boolean p4) 
            throws java.rmi.RemoteException;
    public void updateEntryAccessNum(int p0) throws java.rmi.RemoteException;
    /**
     * Takes no parameters, so the list it returns does not depend on any caller input.
     */
    public java.util.List getGroupListForMBUser() throws java.rmi.RemoteException;
    public boolean checkGroupId(int p0) throws java.rmi.RemoteException;
    public prisavia.data.BlogCategory getCategory(int p0) 
            throws java.rmi.RemoteException;
    public prisavia.data.Group getGroup(int p0) throws java.rmi.RemoteException;
    public void addLoginData(int p0) throws java.rmi.RemoteException;
    public void addAccessData(int p0) throws java.rmi.RemoteException;
    public void addRating(int p0, int p1) throws java.rmi.RemoteException;
    public int getRatingCount(int p0) throws java.rmi.RemoteException;
}
