/*
 * Reads the first sheet of an xls stream through jxl into trimmed cell texts, row by row, after
 * skipping leading rows.
 */
package com.zenvenor.sethmouth.util;

import java.io.IOException;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 读取Excel(xls)文件
 */
public class ExcelOperate {

	/**
	 * 读取第一个工作表的内容, 每行为各单元格的文字
	 * 
	 * @param ignoreRows 跳过的行数, 如表头
	 */
	public static String[][] getData(InputStream stream, int ignoreRows) throws IOException {
		Workbook workbook;
		try {
			workbook = Workbook.getWorkbook(stream);
		} catch (BiffException e) {
			// jxl format errors are rethrown as IOException, so callers handle one exception type.
			throw new IOException(e);
		}
		Sheet sheet = workbook.getSheet(0);
		// Example: 10 rows with ignoreRows 1 give 9, and skipping more rows than exist gives an
		// empty array; each row holds the sheet's full column count.
		int rows = Math.max(sheet.getRows() - ignoreRows, 0);
		String[][] result = new String[rows][];
		for (int i = 0; i < rows; i++) {
			int columns = sheet.getColumns();
			result[i] = new String[columns];
			for (int j = 0; j < columns; j++) {
				result[i][j] = sheet.getCell(j, i + ignoreRows).getContents().trim();
			}
		}
		workbook.close();
		return result;
	}
}
