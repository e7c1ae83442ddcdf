package com.syvotia.formula;

/**
 * 单词标记
 */
interface Token {

    /** 单词标记字符串 */
    public String getSymbol();
}
