/*
 * In-process view of the Util bean, with the same methods as Util. Callers in the same container
 * get it from UtilLocalHome without remote narrowing.
 */
package prisavia.ejb;

import javax.ejb.EJBLocalObject;

import prisavia.data.BlogEntryRss;
import prisavia.data.Trackback;
import prisavia.exception.AuthorizationException;
import prisavia.exception.InvalidParameterException;
import prisavia.exception.license.LicenseExpiredException;
import prisavia.exception.license.LicenseUserLimitExceededException;
import prisavia.util.license.License;
import prisavia.util.license.LicenseCriteria;

public interface UtilLocal extends EJBLocalObject {
    /**
     * Unlike the remote view, none of these methods declares RemoteException, so any failure
     * outside the listed checked exceptions arrives as an unchecked exception.
     */
    public void setTrackback(Trackback trackback); 
    
    /**
     * トラックバック送信
     * @param entryId 日記ID
     * @param entryURL 日記URL
     */
    public int sendTrackback(int entryId, String entryURL); 

    public BlogEntryRss getBlogEntryRss( String blogKey ) throws InvalidParameterException, AuthorizationException;

    public BlogEntryRss getNewEntryRss( int portalId, int noticeId, int rankCounts) throws InvalidParameterException;

    public BlogEntryRss getNewCommentRss( int portalId, int noticeId, int rankCounts) throws InvalidParameterException;
    
    public BlogEntryRss getBlogCommentRss(String entry_id)throws InvalidParameterException, AuthorizationException;
    
    public BlogEntryRss getRatingEntryRss( int portalId, int noticeId, int rankCounts) throws InvalidParameterException;

    public void checkLicense(License license, LicenseCriteria criteria) throws LicenseExpiredException, LicenseUserLimitExceededException;

    /**
     * Takes no arguments and returns nothing, so callers learn of a failure only through an
     * unchecked exception.
     */
    public void indexEntries() ;
    
}
