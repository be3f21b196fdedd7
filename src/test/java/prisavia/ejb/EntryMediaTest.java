/*
 * Checks entry image uploads with their thumbnails, rotation, preview images and format changes,
 * plus entry attachment files and the image URLs built for mobile. Test images are made in memory
 * with ImageIO, and the results are found on disk under the ib.home folder and read back to check
 * their sizes. imageDir and the path strings repeat the folder layout the beans write to, so the
 * file checks depend on that layout. names turns the bean's file lists into name lists for
 * comparison.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static prisavia.ejb.EntryPostingTest.date;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;

import org.junit.Test;

import prisavia.ContainerTestCase;
import prisavia.data.Entry;
import prisavia.exception.ImageSizeException;
import prisavia.util.Encoder;

/** Entry images and attachments through ejb/PCUser, image URLs through ejb/MBUser. */
public class EntryMediaTest extends ContainerTestCase {

	/**
	 * Every on-disk path in these tests is built from this folder.
	 */
	static final String HOME = System.getProperty("ib.home");

	static byte[] image(int w, int h, String format) throws Exception {
		// GIF gets an indexed-colour image and the other formats plain RGB; asserting the result
		// of write catches a format for which ImageIO has no writer, since write then returns
		// false.
		BufferedImage img = new BufferedImage(w, h, format.equals("gif") ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(img, format, out));
		return out.toByteArray();
	}

	/** a PNG in grey with alpha, which ImageIO reads back as an image of custom type */
	static byte[] greyPng(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(ImageTypeSpecifier.createGrayscale(8, DataBuffer.TYPE_BYTE, false, false).createBufferedImage(w, h), "png", out));
		return out.toByteArray();
	}

	static BufferedImage read(File f) throws Exception {
		// Checks the file exists first, so a missing file fails with its path in the message.
		assertTrue(f + " exists", f.isFile());
		return ImageIO.read(f);
	}

	/** The folder of an entry's images, as uploadEntryImage lays it out under ib.home. */
	static File imageDir(Entry e) {
		return new File(HOME + "/data/blog-img/" + e.getBlogDataDir() + "/" + Encoder.encode(e.getBlogId().intValue()) + "/" + e.getDataDir());
	}

	@Test
	public void entryImagesThumbnailsRotationAndPreview() throws Exception {
		int owner = signUp("e5owner");
		int blogId = publicBlog(owner, "photos");
		int e1 = postEntry(blogId, owner, "写真", "b", date(2024, 2, 1));
		int e2 = postEntry(blogId, owner, "gif", "b", date(2024, 2, 2));
		PCUser pc = pcUser();

		// A 400×300 JPEG keeps its width of 400, and its thumbnail is 180 wide.
		byte[] jpg = image(400, 300, "jpg");
		pc.uploadEntryImage(pc.getEntry(e1), jpg, "jpg");
		Entry en = pc.getEntry(e1);
		assertEquals(".jpg", en.getImgType());
		assertEquals(new Integer(jpg.length), en.getPictureSize());
		String name = Encoder.encode(e1) + ".jpg";
		assertEquals(400, read(new File(imageDir(en), name)).getWidth());
		assertEquals(180, read(new File(imageDir(en), "thumbnail/" + name)).getWidth());
		// Rotating by 90 degrees swaps the sides, so the stored image becomes 400 high and the
		// thumbnail 180 high.
		pc.rotateEntryImage(en, 90);
		assertEquals(400, read(new File(imageDir(en), name)).getHeight());
		assertEquals(180, read(new File(imageDir(en), "thumbnail/" + name)).getHeight());

		// The grey PNG keeps its .png extension, and its thumbnail is also scaled to 180 wide.
		pc.uploadEntryImage(pc.getEntry(e1), greyPng(200, 100), "png");
		assertEquals(180, read(new File(imageDir(en), "thumbnail/" + Encoder.encode(e1) + ".png")).getWidth());

		// a GIF is stored as JPEG too
		pc.uploadEntryImage(pc.getEntry(e2), image(200, 100, "gif"), "gif");
		Entry en2 = pc.getEntry(e2);
		assertEquals(".jpg", en2.getImgType());
		assertEquals(180, read(new File(imageDir(en2), "thumbnail/" + Encoder.encode(e2) + ".jpg")).getWidth());
		try {
			// 600 × 1024 = 614400 bytes is over the limit, and the upload raises
			// ImageSizeException.
			pc.uploadEntryImage(en2, new byte[600 * 1024], "jpg");
			fail("image over the service's size limit");
		} catch (ImageSizeException expected) {
		}

		long time = 1700000000000L;
		// The preview is named by joining the given prefix, the time value and .jpg; the GIF is
		// stored as JPEG at its full 300 width, with a 180-wide thumbnail.
		pc.uploadEntryPreviewImage("b" + blogId, time, image(300, 200, "gif"), "gif");
		File preview = new File(HOME + "/data/preview-img", "b" + blogId + time + ".jpg");
		assertEquals(300, read(preview).getWidth());
		assertEquals(180, read(new File(HOME + "/data/preview-img/thumbnail", preview.getName())).getWidth());

		// the helpers the upload pages call with server paths
		String dir = imageDir(en2).getPath();
		File gif = new File(dir, "raw.gif");
		ImageIO.write(new BufferedImage(120, 60, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
		// The file is converted and renamed to the encoded entry id plus .jpg, and the new name is
		// returned.
		assertEquals(Encoder.encode(e2) + ".jpg", pc.chgImgType(dir, "raw.gif", e2));
		// With the prefix "p1." the converted file is p1.jpg, at the source's 120×60 size.
		assertEquals("p1.jpg", pc.chgPreviewImgType(dir, "raw.gif", "p1."));
		assertEquals(120, read(new File(dir, "p1.jpg")).getWidth());
		// With a bound of 50, a 120×60 image is scaled by 50/120, so its height becomes 60 × 50 /
		// 120 = 25.
		pc.makeThumbnailJPG(dir + "/p1.jpg", dir + "/p1-small.jpg", 50);
		assertEquals(25, read(new File(dir, "p1-small.jpg")).getHeight());
		// A bound larger than the image leaves it at 120 wide rather than enlarging it.
		pc.makeThumbnailJPG(dir + "/p1.jpg", dir + "/p1-same.jpg", 500);
		assertEquals(120, read(new File(dir, "p1-same.jpg")).getWidth());
	}

	/**
	 * Keeps the order of the list returned by the bean.
	 */
	static List names(List files) {
		List out = new ArrayList();
		for (Object f : files) {
			out.add(((File) f).getName());
		}
		return out;
	}

	@Test
	public void entryAttachments() throws Exception {
		int owner = signUp("e5files");
		int blogId = publicBlog(owner, "files");
		int e1 = postEntry(blogId, owner, "添付", "b", date(2024, 2, 3));
		PCUser pc = pcUser();

		// Before any upload the entry has no files and exists answers false.
		assertFalse(pc.existEntryFile(pc.getEntry(e1), "memo.txt"));
		assertEquals(0, pc.listEntryFiles(pc.getEntry(e1)).size());
		pc.uploadEntryFile(pc.getEntry(e1), "メモ".getBytes("UTF-8"), "memo.txt");
		pc.uploadEntryFile(pc.getEntry(e1), new byte[] {1, 2, 3}, "ｶﾞｲﾄﾞ.pdf");
		Entry en = pc.getEntry(e1);
		// Uploading sets the entry's attachment flag.
		assertTrue(en.getAppendingFlag().booleanValue());
		assertTrue(pc.existEntryFile(en, "memo.txt"));
		// half-width kana in a file name are stored full-width
		assertEquals(list("memo.txt", "ガイド.pdf"), names(pc.listEntryFiles(en)));
		File dir = new File(HOME + "/data/appending/" + en.getBlogDataDir() + "/" + Encoder.encode(blogId) + "/" + Encoder.encode(e1));
		// The stored file holds the three bytes passed in, under its full-width name.
		assertEquals(3, new File(dir, "ガイド.pdf").length());

		pc.deleteEntryFiles(en, new String[] {"memo.txt"});
		assertFalse(pc.existEntryFile(en, "memo.txt"));
		// The flag stays set while one attachment remains.
		assertTrue(pc.getEntry(e1).getAppendingFlag().booleanValue());
		pc.deleteEntryFiles(pc.getEntry(e1), new String[] {"ガイド.pdf"});
		assertEquals(0, pc.listEntryFiles(en).size());
		// Deleting the last file clears the flag.
		assertFalse(pc.getEntry(e1).getAppendingFlag().booleanValue());
	}

	@Test
	public void mobileImageUrls() throws Exception {
		int owner = signUp("e6owner");
		int blogId = publicBlog(owner, "mobile photos");
		int e1 = postEntry(blogId, owner, "携帯写真", "b", date(2024, 2, 4));
		pcUser().uploadEntryImage(pcUser().getEntry(e1), image(100, 80, "jpg"), "jpg");
		MBUser mb = mbUser();

		// Both link prefixes are fixed paths with no host.
		assertEquals("/blog-img", mb.getEntryImgLink());
		assertEquals("/member-img", mb.getMemberImgLink());
		// The first argument picks the kind of image: 1 gives the member's image named by the
		// encoded member id, and 2 gives an entry image under /blog-img.
		assertEquals("/member-img/" + Encoder.encode(owner) + ".jpg", mb.createImageURL(1, owner));
		String url = mb.createImageURL(2, e1);
		assertTrue(url, url.startsWith("/blog-img/"));
		// the URL names the file the upload wrote, relative to the image folder
		assertTrue(url, new File(HOME + "/data" + url).isFile());
	}
}
