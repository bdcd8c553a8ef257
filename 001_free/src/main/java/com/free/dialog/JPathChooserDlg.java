/*
 * The constructor itself shows the modal open dialog and blocks until the user picks a file or
 * cancels; getChosenPath then reports the outcome.
 */
package com.free.dialog;

import javax.swing.JFileChooser;

/**
 * 弹出模态的文件选择框, 让用户选择程序(如securecrt)的路径
 */
public class JPathChooserDlg extends JFileChooser {
	private static final long serialVersionUID = 1L;

	private String chosen_path = "";

	public JPathChooserDlg(String name) {
		setDialogTitle("请选择" + name + "的程序路径");
		if (showOpenDialog(null) == APPROVE_OPTION)
			chosen_path = getSelectedFile().getAbsolutePath();
	}

	// 用户取消时返回空字符串
	public String getChosenPath() {
		return chosen_path;
	}
}
