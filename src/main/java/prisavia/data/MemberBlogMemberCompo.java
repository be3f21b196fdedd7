/*
 * Pairs one Member with one BlogMember so both travel as a single object; the constructor takes
 * both and either setter replaces one of them.
 */
package prisavia.data;

public class MemberBlogMemberCompo extends DataObject {
  private Member member;
  private BlogMember blogMember;

  public MemberBlogMemberCompo(Member member, BlogMember blogMember) {
    this.member = member;
    this.blogMember = blogMember;
  }

  public BlogMember getBlogMember() {
    return blogMember;
  }

  public void setBlogMember(BlogMember blogMember) {
    this.blogMember = blogMember;
  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

}
