/*
 * Privacy-agreement page, shown through the help page's show method.
 */
package com.zenretec.ksb;

//设置里的“隐私协议”页：显示一段说明文字
public class Settings_Private extends Settings_Help
{
	@Override
	public void onCreate()
	{
		show("隐私协议", R.string.settings_private_text);
	}
}
