/*
 * Extends ROME's Atom 1.0 generator so that, when an entry is an AtomEntry, its resources,
 * comments and trackbacks are written as extra nested entry elements after the standard content.
 * All other output comes from Atom10Generator unchanged.
 */
package prisavia.util;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.impl.Atom10Generator;

import prisavia.data.AtomEntry;

/**
 * ROMEのフィードタイプ "prisavia_atom"（AtomUtil.FEED_TYPE_PRISAVIA）のジェネレータです。
 * Atom 1.0を出力し、AtomEntryのリソース、コメント、トラックバックを
 * それぞれAtomのentry要素としてエントリ要素の中に出力します。
 * クラスパス直下のrome.propertiesで登録されます。
 */
public class PrisaviaAtomGenerator extends Atom10Generator {

	public PrisaviaAtomGenerator() {
		super(AtomUtil.FEED_TYPE_PRISAVIA, "1.0");
	}

	/**
	 * Runs the standard entry output first, then appends the nested lists in a fixed order:
	 * resources, then comments, then trackbacks. Entries that are not AtomEntry get only the
	 * standard output.
	 */
	protected void populateEntry(Entry entry, Element eEntry) throws FeedException {
		super.populateEntry(entry, eEntry);
		if (entry instanceof AtomEntry) {
			AtomEntry atomEntry = (AtomEntry) entry;
			addEntries(atomEntry.getResources(), eEntry);
			addEntries(atomEntry.getComments(), eEntry);
			addEntries(atomEntry.getTrackbacks(), eEntry);
		}
	}

	/**
	 * A null list is skipped; every element must be an Entry or the cast throws
	 * ClassCastException. Each element is handed to Atom10Generator's addEntry with the parent
	 * entry element.
	 */
	private void addEntries(List entries, Element eEntry) throws FeedException {
		if (entries != null) {
			for (Iterator i = entries.iterator(); i.hasNext();) {
				addEntry((Entry) i.next(), eEntry);
			}
		}
	}
}
