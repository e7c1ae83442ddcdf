package com.syvotia.formula;

import java.text.ParseException;

/**
 * 公式工厂。
 * 
 */
public abstract class FormulaFactory {

    /**
     * 公式工厂锁。
     */
    static private final Object LOCK = new Object();

    /**
     * 公式实例。
     */
    static private FormulaFactory formulaFactory;

    /**
     * 字符串转义默认字符。
     */
    static private char defaultStringEscapeChar = '\'';

    /**
     * 字符串转义字符。
     */
    private char stringEscapeChar;

    /**
     * 函数参数默认分隔符。
     */
    static private char defaultArgumentSeparatorChar = ',';

    /**
     * 函数参数分隔符。
     */
    private char argumentSeparatorChar;

    /**
     * 获取公式实例。
     * 
     * @return 公式实例
     */
    static public FormulaFactory getDefault() {
        // LOCK is held while the instance is created, so concurrent first callers of this method
        // build only one factory.
        synchronized (LOCK) {
            if (formulaFactory == null) {
                try {
                    // The factory class is loaded by name and created through its no-argument
                    // constructor. It must extend FormulaFactory, or the cast fails.
                    Class factoryClass = Class.forName("com.syvotia.formula.CellFormulaFactory");
                    formulaFactory = (FormulaFactory) factoryClass.newInstance();
                    // A new instance's char fields start as '\0', so the current static defaults
                    // are copied in before it is returned.
                    formulaFactory.setStringEscapeChar(getDefaultStringEscapeChar());
                    formulaFactory.setArgumentSeparatorChar(getDefaultArgumentSeparatorChar());
                } catch (Exception e) {
                    // On any failure the trace is printed and formulaFactory stays null. This call
                    // returns null and the next call tries again.
                    e.printStackTrace();
                }
            }
            return formulaFactory;
        }
    }

    /**
     * 设置公式对象。
     * 
     * @param factory
     *            公式工厂
     */
    static public void setDefault(FormulaFactory factory) {
        // The given factory keeps its own escape and separator chars, because the defaults are not
        // applied here. Passing null makes the next getDefault build the reflective one again.
        formulaFactory = factory;
    }

    /**
     * 设置字符串转义默认字符。
     * 
     * @param escapeChar
     *            字符串转义默认字符
     */
    static public void setDefaultStringEscapeChar(char escapeChar) {
        // The default is stored first so an instance created later picks it up. An instance that
        // already exists is updated now.
        defaultStringEscapeChar = escapeChar;
        if (formulaFactory != null) {
            formulaFactory.setStringEscapeChar(escapeChar);
        }
    }

    /**
     * 获取字符串转义默认字符。
     * 
     * @return 字符串转义默认字符
     */
    public static char getDefaultStringEscapeChar() {
        return defaultStringEscapeChar;
    }

    /**
     * 创建公式。
     * 
     * @param formula
     *            表达式
     * @return 公式对象
     */
    abstract public Formula createFormula(String formula) throws ParseException;

    /**
     * 创建公式。
     * 
     * @param formula
     *            表达式
     * @param context
     *            公式上下文
     * @return 公式对象
     */
    abstract public Formula createFormula(String formula, FormulaContext context)
			throws ParseException;

    /**
     * 创建公式。
     * 
     * @param formula
     *            公式
     * @param context
     *            公式上下文
     * @param prefix
     *            前缀是否强制校验
     * @return 公式对象
     */
    abstract public Formula createFormula(String formula, FormulaContext context,
			boolean prefix) throws ParseException;

    /**
     * 获取表达式函数。
     * 
     * @param name
     *            表达式函数名称
     * @return 表达式函数
     */
    abstract public Function getFunction(String name);

    /**
     * 添加表达式函数。
     * 
     * @param function
     *            表达式函数
     */
    abstract public void addFunction(Function function);

    /**
     * 删除表达式函数。
     * 
     * @param name
     *            表达式函数名称
     */
    abstract public void removeFunction(String name);

    /**
     * 获取所有表达式函数名称。
     * 
     * @return 函数名称
     */
    abstract public String[] getAllFunctionNames();

    /**
     * 设置字符串转义字符。
     * 
     * @param escapeChar
     *            字符串转义字符
     */
    public void setStringEscapeChar(char escapeChar) {
        stringEscapeChar = escapeChar;
    }

    /**
     * 获取字符串转义字符。
     * 
     * @return 返回字符串转义字符
     */
    public char getStringEscapeChar() {
        return stringEscapeChar;
    }

    /**
     * 获取函数参数默认分隔符。
     * 
     * @return 返回函数参数默认分隔符
     */
    public static char getDefaultArgumentSeparatorChar() {
        return defaultArgumentSeparatorChar;
    }

    /**
     * 设置函数参数默认分隔符。
     * 
     * @param aDefaultArgumentSeparatorChar
     *            函数参数默认分隔符
     */
    public static void setDefaultArgumentSeparatorChar(char aDefaultArgumentSeparatorChar) {
        // Same order as the escape default: store the default, then push it to an existing
        // instance.
        defaultArgumentSeparatorChar = aDefaultArgumentSeparatorChar;
        if (formulaFactory != null) {
            formulaFactory.setArgumentSeparatorChar(defaultArgumentSeparatorChar);
        }
    }

    /**
     * 获取函数参数分隔符。
     * 
     * @return 返回函数参数分隔符
     */
    public char getArgumentSeparatorChar() {
        return argumentSeparatorChar;
    }

    /**
     * 设置函数参数分隔符。
     * 
     * @param argumentSeparatorChar
     *            函数参数分隔符
     */
    public void setArgumentSeparatorChar(char argumentSeparatorChar) {
        this.argumentSeparatorChar = argumentSeparatorChar;
    }

    /**
     * 创建表达式的上下文。
     * 
     * @return 表达式上下文
     */
    public FormulaContext createFormulaContext() {
        return null;
    }

}
