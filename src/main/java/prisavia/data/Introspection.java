/*
 * Builds a service document as a tree of beans: the outer object holds a list of Workspace
 * objects, and each Workspace holds a list of Collection objects with title, member type and href.
 * Lists are created empty with each object and only grow through the add methods.
 */
package prisavia.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Atom API のサービス文書です。ブログ一つがワークスペース一つで、その中にコレクションがあります。
 */
public class Introspection extends DataObject {
	/**
	 * Raw List; getWorkspaces returns this same list, so callers can add to or clear it directly,
	 * not only through addWorkspace.
	 */
	private List workspaces = new ArrayList();

	public List getWorkspaces() {
		return workspaces;
	}

	public void addWorkspace(Workspace workspace) {
		workspaces.add(workspace);
	}

	public static class Workspace extends DataObject {
		private String title;
		private List collections = new ArrayList();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public List getCollections() {
			return collections;
		}

		/**
		 * Inside this class, Collection means the nested class below, not java.util.Collection.
		 */
		public void addCollection(Collection collection) {
			collections.add(collection);
		}
	}

	public static class Collection extends DataObject {
		private String title;
		private String memberType;
		private String href;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getMemberType() {
			return memberType;
		}

		public void setMemberType(String memberType) {
			this.memberType = memberType;
		}

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}
	}
}
