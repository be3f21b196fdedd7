/*
 * Supplies decoded license data and a trial limit as a Date.
 */
package prisavia.util.license;

import java.util.Date;

/**
 * ライセンスファイルから読んだライセンス情報を渡すインタフェースです。
 */
public interface BECipherIface
{
	public BECipherData getData();

	public Date trialLimitToDate();
}
