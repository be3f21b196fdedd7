/*
 * Immutable apart from licenseForm, which can be replaced; getSeed joins the four values back into
 * one string.
 */
package prisavia.util.license;

/**
 * ライセンスキーを復号した内容です。getSeed() は BECipherUtil.setData が読む15文字の形に戻します。
 */
public class BECipherData
{
	private String partnerId;
	private String serialNo;
	private Integer licenseForm;
	private Integer licenseUserCount;

	public BECipherData(String partnerId, String serialNo, Integer licenseForm, Integer licenseUserCount)
	{
		this.partnerId = partnerId;
		this.serialNo = serialNo;
		this.licenseForm = licenseForm;
		this.licenseUserCount = licenseUserCount;
	}

	public String getPartnerId()
	{
		return partnerId;
	}

	public String getSerialNo()
	{
		return serialNo;
	}

	public Integer getLicenseForm()
	{
		return licenseForm;
	}

	public void setLicenseForm(Integer licenseForm)
	{
		this.licenseForm = licenseForm;
	}

	public Integer getLicenseUserCount()
	{
		return licenseUserCount;
	}

	public String getSeed()
	{
		// Left-pads the count to five digits by prefixing five zeros and keeping the last five
		// chars: 42 gives "00042". A count above 99999 loses its leading digits, and a null count
		// becomes "0null".
		String count = "00000" + licenseUserCount;
		return partnerId + serialNo + licenseForm + count.substring(count.length() - 5);
	}
}
