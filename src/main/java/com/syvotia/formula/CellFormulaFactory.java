/*
 * Turns formula text into Formula objects and keeps the registry of functions that formulas can
 * call. Parsing goes through one static CellFormulaParser that every instance shares and that is
 * created on first use; when a context is given, it is attached to the resulting CellFormula.
 * Functions live in static per-type maps cached in typeFunctionsMap and in one combined map built
 * lazily from them, and addFunction and removeFunction upper-case the names they touch. A
 * combined-map entry that is not yet a Function is treated as a class name and replaced by an
 * instance on first lookup.
 */
package com.syvotia.formula;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class CellFormulaFactory extends FormulaFactory {

    /**
     * Combined map over every type; it stays null until the first getFunctionMap call builds it.
     */
    private static Map functions = null;

    /**
     * Builds under the class lock, so two threads cannot both create the map; building it also
     * fills typeFunctionsMap for every type through createFunctionMap.
     */
    private static Map getFunctionMap() {
        synchronized (CellFormulaFactory.class) {
            if (functions == null) {
                functions = createFunctionMap();
            }
            return functions;
        }
    }

    private static CellFormulaParser parser = null;

    /**
     * Created once under the class lock and then reused, so the separator of whichever factory
     * first calls this is the starting one for all later parses.
     */
    private CellFormulaParser getParser() {
        synchronized (CellFormulaFactory.class) {
            if (parser == null) {
                parser = new CellFormulaParser();
                // The default separator is applied first, and it is replaced only when this
                // factory has its own separator other than '\0'.
                parser.setArgumentSeparatorChar(getDefaultArgumentSeparatorChar());
                if (getArgumentSeparatorChar() != '\0')
                    parser.setArgumentSeparatorChar(getArgumentSeparatorChar());
            }
            return parser;
        }
    }

    public Formula createFormula(String formula) throws ParseException {
        return createFormula(formula, null);
    }

    public Formula createFormula(String formula, FormulaContext ctx) throws ParseException {
        return createFormula(formula, ctx, false);
    }

    /**
     * With allowErrorFormula true, a parse error yields a CellFormula with no expression instead
     * of a ParseException. The context is attached only when ctx is non-null and the result is a
     * CellFormula; createFormula(formula) passes null, so no context is set.
     */
    public Formula createFormula(String formula, FormulaContext ctx, boolean allowErrorFormula) throws ParseException {
        Formula f = getParser().parse(formula, allowErrorFormula);
        if ((f instanceof CellFormula) && (ctx != null)) {
            CellFormula cf = (CellFormula) f;
            cf.initFormulaContext(ctx);
        }
        return f;
    }

    /**
     * Upper-casing means 'sum' and 'SUM' share one entry. The function replaces any entry of that
     * name in the combined map, built-ins included, and is also listed under CUSTOM.
     */
    public void addFunction(Function f) {
        String fn = f.getName().toUpperCase();
        getFunctionMap().put(fn, f);
        getFunctionMapByType(CellFunctionType.CUSTOM).put(fn, f);
    }

    /**
     * Removes the name from the combined map and from CUSTOM only, so a built-in name removed this
     * way still appears in its own type's map and in getCellFunctionNamesByType.
     */
    public void removeFunction(String name) {
        String fn = name.toUpperCase();
        getFunctionMap().remove(fn);
        getFunctionMapByType(CellFunctionType.CUSTOM).remove(fn);
    }

    /**
     * Runs under this instance's lock. A missing name returns null, and a Function entry is
     * returned as it is.
     */
    public Function getFunction(String name) {
        synchronized (this) {
            String fn = name.toUpperCase();
            Object o = getFunctionMap().get(fn);
            if ((o == null) || (o instanceof Function)) {
                return (Function) o;
            }
            Function f = null;
            // Any other entry is taken as a class name, instantiated through its no-argument
            // constructor and stored back, so later lookups get the same instance. On any failure
            // the stack trace is printed, null is returned and the entry stays a string, so the
            // next call tries again.
            try {
                Class c = Class.forName((String) o);
                f = (Function) c.newInstance();
                getFunctionMap().put(fn, f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return f;
        }
    }

    /**
     * Keys of the combined map, in HashMap iteration order, which is not defined.
     */
    public String[] getAllFunctionNames() {
        Map m = getFunctionMap();
        return (String[]) m.keySet().toArray(new String[m.size()]);
    }

    /**
     * Returned directly by getSupportedCellFunctionTypes, so every caller shares this array.
     */
    private final CellFunctionType[] types = {
            CellFunctionType.CUSTOM, CellFunctionType.LOGICAL, CellFunctionType.DATE_TIME,
            CellFunctionType.MATH, CellFunctionType.STRING, CellFunctionType.INFO,
            CellFunctionType.STAT, CellFunctionType.CELL};

    public CellFunctionType[] getSupportedCellFunctionTypes() {
        return types;
    }

    /**
     * The getFunctionMap call builds the combined map and with it each type's map, so a supported
     * type is found here afterwards; a type with no map in typeFunctionsMap gives an empty array.
     */
    public String[] getCellFunctionNamesByType(CellFunctionType type) {
        Map m = getFunctionMap();
        if (typeFunctionsMap.containsKey(type)) {
            m = (Map) typeFunctionsMap.get(type);
            return (String[]) m.keySet().toArray(new String[m.size()]);
        }
        return new String[0];
    }

    /**
     * Each later putAll overwrites earlier entries with the same key, so on a name clash CUSTOM
     * wins because it is merged last, then CELL, then STAT, and so on back to LOGICAL.
     */
    private static Map createFunctionMap() {
        Map functions = new HashMap();
        functions.putAll(getFunctionMapByType(CellFunctionType.LOGICAL));
        functions.putAll(getFunctionMapByType(CellFunctionType.DATE_TIME));
        functions.putAll(getFunctionMapByType(CellFunctionType.MATH));
        functions.putAll(getFunctionMapByType(CellFunctionType.STRING));
        functions.putAll(getFunctionMapByType(CellFunctionType.INFO));
        functions.putAll(getFunctionMapByType(CellFunctionType.STAT));
        functions.putAll(getFunctionMapByType(CellFunctionType.CELL));
        functions.putAll(getFunctionMapByType(CellFunctionType.CUSTOM));
        return functions;
    }

    /**
     * Per-type cache filled by getFunctionMapByType; a type whose map came back null is not stored
     * and is requested again on each call.
     */
    private static Map typeFunctionsMap = new HashMap();

    private static Map getFunctionMapByType(CellFunctionType type) {
        if (typeFunctionsMap.containsKey(type)) {
            return (Map) typeFunctionsMap.get(type);
        }
        Map functions = null;
        // CUSTOM starts as an empty map that addFunction fills; every other type gets its map from
        // CellFunction.createFunctions.
        if (type == CellFunctionType.CUSTOM) {
            functions = new HashMap();
        } else {
            functions = CellFunction.createFunctions(type);
        }
        if (functions != null) {
            typeFunctionsMap.put(type, functions);
        }
        return functions;
    }

    /**
     * Also updates the shared parser if it already exists, so the change applies to formulas
     * parsed through any factory from then on.
     */
    public void setArgumentSeparatorChar(char argumentSeparatorChar) {
        super.setArgumentSeparatorChar(argumentSeparatorChar);
        if (parser != null) {
            parser.setArgumentSeparatorChar(argumentSeparatorChar);
        }
    }

    /**
     * A new CellFormulaContext on every call.
     */
    public FormulaContext createFormulaContext() {
        return new CellFormulaContext();
    }

}
