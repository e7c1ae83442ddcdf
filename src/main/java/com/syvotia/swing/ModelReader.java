package com.syvotia.swing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 从输入流读取工作簿。
 */
abstract class ModelReader {

    /**
     * 从输入流读取工作簿。
     * 
     * @param in 源输入流。
     * @param properties 根据不同的{@link ModelReader}的实现，可能需要不同的参数。
     * 
     * @return 读取得到的{@link WorkBook}对象。
     * 
     * @throws IOException 读操作发生异常。
     */
    public abstract WorkBook readModel(InputStream in, Map properties)
            throws IOException;

}
