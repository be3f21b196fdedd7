/*
 * Remote view of the Util bean, covering trackbacks, RSS feed building, license checks and
 * indexing. Every method also declares RemoteException, as EJB remote calls require, and the
 * method list matches UtilLocal.
 */
package prisavia.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import prisavia.data.BlogEntryRss;
import prisavia.data.Trackback;
import prisavia.exception.AuthorizationException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

public interface Util extends EJBObject {

    public void setTrackback(Trackback trackback) throws RemoteException;
    
    /**
     * トラックバック送信
     * @param entryId 日記ID
     * @param entryURL 日記URL
     */
    public int sendTrackback(int entryId, String entryURL) throws RemoteException;
    
    /**
     * All the RSS getters return BlogEntryRss. The blog and comment variants take a string key and
     * may also throw AuthorizationException, while the portal variants take three ints.
     */
    public BlogEntryRss getBlogEntryRss( String blogKey ) throws InvalidParameterException, AuthorizationException, RemoteException;
    
    public BlogEntryRss getNewEntryRss( int portalId, int noticeId, int rankCounts) throws InvalidParameterException, RemoteException;
    
    public BlogEntryRss getNewCommentRss( int portalId, int noticeId, int rankCounts) throws InvalidParameterException, RemoteException;
    
    public BlogEntryRss getBlogCommentRss( String entry_Id)throws InvalidParameterException, AuthorizationException, RemoteException;

    public BlogEntryRss getRatingEntryRss( int portalId, int noticeId, int rankCounts) throws InvalidParameterException, RemoteException;

    /**
     * License problems reach the caller only through the two checked license exceptions, since the
     * method returns nothing.
     */
    public void checkLicense(License license, LicenseCriteria criteria) throws LicenseExpiredException, LicenseUserLimitExceededException, RemoteException;
    
    public void indexEntries() throws RemoteException ;
}
