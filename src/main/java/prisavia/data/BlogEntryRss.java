package prisavia.data;

import java.util.List;

/**
 * ブログエントリーRSS
 */
public class BlogEntryRss extends DataObject {
    private String channelAbout; //チャンネルURL
    private String channelTitle; //チャンネルタイトル
    private String channelLink; //チャンネルTOPへのリンク
    private String channelDescription; //チャンネル説明
    private String channelCreator; //チャンネル作成者
    private String channelDate; //チャンネル更新日時
    private String channelGeneratorAgent; //生成者
    /**
     * Raw list of items, stored by reference and null until set; the element type is not fixed
     * here.
     */
    private List items; //アイテムのリスト

    /**
     * Getter for channelAbout
     * @return channelAbout
     */
    public String getChannelAbout() {
        return channelAbout;
    }

    /**
     * Setter for channelAbout
     * @param channelAbout channelAbout
     */
    public void setChannelAbout(String channelAbout) {
        this.channelAbout = channelAbout;
    }

    /**
     * Getter for channelCreator
     * @return channelCreator
     */
    public String getChannelCreator() {
        return channelCreator;
    }

    /**
     * Setter for channelCreator
     * @param channelCreator channelCreator
     */
    public void setChannelCreator(String channelCreator) {
        this.channelCreator = channelCreator;
    }

    /**
     * Getter for channelDate
     * @return channelDate
     */
    public String getChannelDate() {
        return channelDate;
    }

    /**
     * Setter for channelDate
     * @param channelDate channelDate
     */
    public void setChannelDate(String channelDate) {
        this.channelDate = channelDate;
    }

    /**
     * Getter for channelDescription
     * @return channelDescription
     */
    public String getChannelDescription() {
        return channelDescription;
    }

    /**
     * Setter for channelDescription
     * @param channelDescription channelDescription
     */
    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    /**
     * Getter for channelGeneratorAgent
     * @return channelGeneratorAgent
     */
    public String getChannelGeneratorAgent() {
        return channelGeneratorAgent;
    }

    /**
     * Setter for channelGeneratorAgent
     * @param channelGeneratorAgent channelGeneratorAgent
     */
    public void setChannelGeneratorAgent(String channelGeneratorAgent) {
        this.channelGeneratorAgent = channelGeneratorAgent;
    }

    /**
     * Getter for channelLink
     * @return channelLink
     */
    public String getChannelLink() {
        return channelLink;
    }

    /**
     * Setter for channelLink
     * @param channelLink channelLink
     */
    public void setChannelLink(String channelLink) {
        this.channelLink = channelLink;
    }

    /**
     * Getter for channelTitle
     * @return channelTitle
     */
    public String getChannelTitle() {
        return channelTitle;
    }

    /**
     * Setter for channelTitle
     * @param channelTitle channelTitle
     */
    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    /**
     * Getter for items
     * @return items
     */
    public List getItems() {
        return items;
    }

    /**
     * Setter for items
     * @param items アイテムのリスト
     */
    public void setItems(List items) {
        this.items = items;
    }
}
