/*
 * Defines the formula's punctuation tokens (comma, parentheses and braces) as shared constants,
 * each holding its one-character text through NamedToken.
 */
package com.syvotia.formula;

class Punctuation extends NamedToken {

    public Punctuation(String text) {
        super(text);
    }

    public static final Punctuation COMMA = new Punctuation(",");
    public static final Punctuation LEFT_PAREN = new Punctuation("(");
    public static final Punctuation RIGHT_PAREN = new Punctuation(")");
    public static final Punctuation LEFT_BRACE = new Punctuation("{");
    public static final Punctuation RIGHT_BRACE = new Punctuation("}");

}
