/*
 * Base for tokens that carry one name, given back unchanged as text, symbol and string form.
 */
package com.syvotia.formula;

abstract class NamedToken implements Describable, Token {
    private String name;

    protected NamedToken(String name) {
        this.name = name;
    }

    public String getText() {
        return name;
    }

    public String getSymbol() {
        return name;
    }

    public String toString() {
        return name;
    }
}
