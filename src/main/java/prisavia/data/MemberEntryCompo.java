/*
 * Groups a Member, an Entry and an optional Comment, and compares instances by a key built from
 * the entry's blog id and the member's id.
 */
package prisavia.data;

public class MemberEntryCompo extends DataObject {

  private Member member;
  private Entry entry;
  private Comment comment;

  public MemberEntryCompo() {

  }

  public MemberEntryCompo(Member m, Entry e) {
    this.member = m;
    this.entry = e;
  }

  public MemberEntryCompo(Member m, Entry e, Comment c) {
    this.member = m;
    this.entry = e;
    this.comment = c;
  }

  public String getCompositeKey() {
    // Joins blog id and member id with '+', e.g. blog 12 and member 7 give "12+7"; a null entry or
    // member throws NullPointerException.
    return getEntry().getBlogId() + "+" + getMember().getMemberId();
  }

  public boolean isBreak(String key) {
    System.out.println("key:" + key);
    // A null key counts as no break; otherwise any key differing from getCompositeKey is a break.
    if (key == null) {
      return false;
    }
    if (getCompositeKey().equals(key)) {
      return false;
    } else {
      return true;
    }
  }

  public Entry getEntry() {
    return entry;
  }

  public void setEntry(Entry entry) {
    this.entry = entry;
  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  public Comment getComment() {
    return comment;
  }

  public void setComment(Comment comment) {
    this.comment = comment;
  }
}
