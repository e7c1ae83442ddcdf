package com.syvotia.swing;

/**
 * 从输入流读取工作簿的读取器。
 */
abstract class WorkBookReader extends ModelReader {

}
