/*
 * Local EJB view of the same operations as MBUser, used by callers in the same container. It
 * declares no RemoteException, as EJB forbids that on local interfaces. Arguments and results are
 * passed by reference, so the bean and the caller share the same data objects, and a change on
 * either side is visible to the other. A method added only here can be reached only by local
 * callers.
 */
package prisavia.ejb;

public interface MBUserLocal extends javax.ejb.EJBLocalObject {
    public java.lang.String getRegistToAddr() throws java.lang.Exception;
    public java.lang.String getProfileImgToAddr(int p0) throws java.lang.Exception;
    public prisavia.data.Member login(java.lang.String p0, java.lang.String p1) 
            throws prisavia.exception.InvalidLoginException;
    public void addMember(prisavia.data.Member p0) throws java.lang.Exception;
    public prisavia.data.Member getMember(int p0) throws java.lang.Exception;
    public java.util.List getMember(java.lang.String p0) throws java.lang.Exception;
    /**
     * Declares no exceptions at all, so any failure arrives as an unchecked exception, an
     * EJBException for local clients under EJB rules.
     */
    public prisavia.data.Member getMemberByAccount(java.lang.String p0);
    public void changeMember(prisavia.data.Member p0) throws java.lang.Exception;
    public void fixationMbEmail(int p0);
    /**
     * EJBException is unchecked, so declaring it here does not force callers to catch it; it only
     * documents how failures surface.
     */
    public void existMember(prisavia.data.Member p0) throws javax.ejb.EJBException;
    public void changeMyPicture(prisavia.data.Member p0) throws javax.ejb.EJBException;
    public java.lang.String getMemberImgLink() throws java.lang.Exception;
    public void sendPasswordEmail(java.util.List p0) throws java.lang.Exception;
    /**
     * setBlog, deleteBlog and getBlog declare only the unchecked EJBException, while neighbouring
     * list methods declare java.lang.Exception, which callers must handle.
     */
    public boolean setBlog(prisavia.data.Blog p0, prisavia.data.BlogMember p1) 
            throws javax.ejb.EJBException;
    public boolean deleteBlog(int p0, prisavia.data.Blog p1) 
            throws javax.ejb.EJBException;
    public prisavia.data.Blog getBlog(int p0) throws javax.ejb.EJBException;
    public int getMyBlogCount(int p0) throws java.lang.Exception;
    public java.util.List getMyBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public int getMemberBlogCount(int p0) throws java.lang.Exception;
    public java.util.List getMemberBlogList(int p0, int p1) 
            throws java.lang.Exception;
    public int getHotBlogCount() throws java.lang.Exception;
    public java.util.List getHotBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public int getNoticeBlogCount() throws java.lang.Exception;
    public java.util.List getNoticeBlogList(int p0, int p1, int p2, int p3) 
            throws java.lang.Exception;
    public java.util.List getRankingBlogList(int p0) throws java.lang.Exception;
    public java.util.List getNewBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public java.util.List getBlogListBySearch(int p0, int p1, int p2, 
                                              java.lang.String p3, int p4, 
                                              int p5, int p6) 
            throws java.lang.Exception;
    public int getBlogCountBySearch(int p0, int p1, int p2, java.lang.String p3) 
            throws java.lang.Exception;
    public prisavia.data.BlogMember getBlogMember(int p0, int p1) 
            throws java.lang.Exception;
    public void sendEntryEmail(prisavia.data.Member p0, java.lang.String p1) 
            throws java.lang.Exception;
    /**
     * Same checked exceptions as the remote form, minus RemoteException.
     */
    public prisavia.data.Blog authenticate(int p0, java.lang.String p1) 
            throws prisavia.exception.AuthenticationException, 
            prisavia.exception.InvalidParameterException;
    public void addEntry(prisavia.data.Entry p0) throws javax.ejb.EJBException;
    public prisavia.data.Entry getEntry(int p0) throws javax.ejb.EJBException;
    public boolean updateEntry(prisavia.data.Entry p0) throws java.lang.Exception;
    public boolean deleteEntry(prisavia.data.Entry p0) throws javax.ejb.EJBException;
    public int getMyEntryCount(int p0, int p1) throws java.lang.Exception;
    public java.util.List getMyEntryList(int p0, int p1, int p2, int p3) 
            throws java.lang.Exception;
    public int getPublicEntryCount(int p0) throws java.lang.Exception;
    public java.util.List getPublicEntryList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public int getNewEntryCount(int p0) throws java.lang.Exception;
    public java.util.List getNewEntryList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public java.lang.String getEntryImgLink() throws java.lang.Exception;
    public int getEntryCommentNum(int p0) throws java.lang.Exception;
    public java.util.List getCommentList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public prisavia.data.Comment getComment(int p0, int p1) throws java.lang.Exception;
    public void addComment(prisavia.data.Comment p0) throws javax.ejb.EJBException;
    public void deleteComment(int p0) throws javax.ejb.EJBException;
    public boolean addFavorite(int p0, int p1) throws java.lang.Exception;
    public prisavia.data.Favorite getFavorite(int p0) throws java.lang.Exception;
    public void deleteFavorite(int p0) throws javax.ejb.EJBException;
    public boolean updateFavorite(prisavia.data.Favorite p0) throws java.lang.Exception;
    public java.util.List getFavoriteBlogList(int p0, int p1, int p2) 
            throws java.lang.Exception;
    public int getFavoriteBlogCount(int p0) throws java.lang.Exception;
    public int getCategoryCount(int p0) throws java.lang.Exception;
    /**
     * Declares no exception, unlike getCategoryCount; a failure here comes back unchecked.
     */
    public java.util.List getCategoryList(int p0, int p1, int p2, 
                                          prisavia.data.Member p3, int p4);
    public java.lang.String createImageURL(int p0, int p1) 
            throws javax.ejb.EJBException;
    public void updateAccessNum(int p0) throws javax.ejb.EJBException;
    public void sendMailAddressConfirm(prisavia.data.Member p0);
    public void sendPasswordMail(prisavia.data.Member p0);
    /**
     * As in the remote form, a normal return means neither license exception was thrown.
     */
    public void checkLicense(prisavia.util.license.License p0, 
                             prisavia.util.license.LicenseCriteria p1) 
            throws prisavia.exception.license.LicenseExpiredException, 
            prisavia.exception.license.LicenseUserLimitExceededException;
    /**
     * From here to the end, no method declares any exception, so callers get no compile-time
     * prompt to handle failures, which reach them unchecked.
     */
    public prisavia.data.Service getService();
    public void addBlogReader(int p0, int p1, int p2, boolean p3, boolean p4);
    public void updateEntryAccessNum(int p0);
    public java.util.List getGroupListForMBUser();
    public boolean checkGroupId(int p0);
    public prisavia.data.BlogCategory getCategory(int p0);
    public prisavia.data.Group getGroup(int p0);
    public void addLoginData(int p0);
    public void addAccessData(int p0);
    public void addRating(int p0, int p1);
    public int getRatingCount(int p0);
}
