/*
 * Serves as the common base for formula function implementations and as the registry that maps
 * function names to implementing class names. A subclass passes its formula name to the
 * constructor and overrides evaluate(List), or evaluate(FormulaContext, List) when it needs the
 * context. The base versions forward the call and fall back to null. createFunctions takes a
 * category and dispatches to one private builder, which fills a new HashMap keyed by upper-case
 * names, with fully qualified class names held as strings. No state is shared between calls except
 * the static error fields, which are read from CellException.
 */
package com.syvotia.formula;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package-private and abstract, so only classes in this package can extend it, and every concrete
 * function must supply a name through the protected constructor.
 */
abstract class CellFunction extends AbstractFunction {

    /**
     * These fields re-export the CellException error objects so subclasses can write ERROR_VALUE
     * and the like without qualifying them; each is read once from the matching CellException
     * field when this class is initialized.
     */
    static final CellException ERROR_NULL = CellException.ERROR_NULL;
    static final CellException ERROR_DIVIDE_BY_ZERO = CellException.ERROR_DIVIDE_BY_ZERO;
    static final CellException ERROR_VALUE = CellException.ERROR_VALUE;
    static final CellException ERROR_REF = CellException.ERROR_REF;
    static final CellException ERROR_NAME = CellException.ERROR_NAME;
    static final CellException ERROR_NUM = CellException.ERROR_NUM;
    static final CellException ERROR_NO_VALUE = CellException.ERROR_NO_VALUE;

    /**
     * Holds one mutable flag that a method can set while its caller keeps the reference and reads
     * it afterwards, giving a second result beside the method's return value.
     */
    static class Result {
        /**
         * As a boolean field it starts false, so a holder that nothing sets reads as false.
         */
        boolean find;
    }

    /**
     * The name is handed to AbstractFunction unchanged; nothing here checks it for null or for
     * clashes with other functions.
     */
    protected CellFunction(String name) {
        super(name);
    }

    /**
     * Drops the context and forwards only the arguments, so a subclass that overrides just
     * evaluate(List) works through this entry point. A subclass that needs the context overrides
     * this method instead, and evaluate(List) is then bypassed unless the override calls it.
     */
    public Object evaluate(FormulaContext context, List args) {
        return evaluate(args);
    }

    /**
     * The default body returns null, so a subclass that overrides neither evaluate method yields
     * null for every call rather than one of the error values.
     */
    protected Object evaluate(List args) {
        return null;
    }

    // Maps each formula function name of the given category to the name of its implementing class.
    static Map createFunctions(CellFunctionType type) {
        // The assert runs only when assertions are enabled; without them a null type matches none
        // of the comparisons below and ends in IllegalArgumentException with the message "error
        // type=null".
        assert type != null;
        // Starts as null, but every branch either assigns a freshly built map or throws, so the
        // method never returns null.
        Map functions = null;
        // The branches compare by reference and are tried in order until one matches; a type
        // object that is none of these ten constants falls through to the final else and throws.
        if (type == CellFunctionType.LOGICAL) functions = createLogicalFunctions();
        else if (type == CellFunctionType.DATE_TIME) functions = createDateFunctions();
        else if (type == CellFunctionType.MATH) functions = createMathFunctions();
        else if (type == CellFunctionType.STRING) functions = createStringFunctions();
        else if (type == CellFunctionType.DATABASE) functions = createDatabaseFunctions();
        else if (type == CellFunctionType.INFO) functions = createInfoFunctions();
        else if (type == CellFunctionType.ENGINEER) functions = createEngineerFunctions();
        else if (type == CellFunctionType.FINANCE) functions = createFinanceFunctions();
        else if (type == CellFunctionType.STAT) functions = createStatFunctions();
        else if (type == CellFunctionType.CELL) functions = createCellFunctions();
        else throw new IllegalArgumentException("error type=" + type);
        // Each call builds a new map, so a caller may add to or remove from it without affecting
        // later calls or other categories.
        return functions;
    }

    /**
     * Every builder follows one pattern: a HashMap sized to its entry count, filled with
     * upper-case formula names as keys and fully qualified class names as string values. Because
     * the values are plain strings, building a map loads none of the listed classes, and a
     * misspelt class name goes unnoticed here. A new function only becomes known to
     * createFunctions once it has a line in the right builder.
     */
    private static Map createLogicalFunctions() {
        // With the default load factor, a requested capacity of 6 rounds up to 8 buckets with a
        // resize threshold of 6, so these six entries fit without rehashing.
        Map map = new HashMap(6);
        // HashMap matches keys case-sensitively, so a lookup with "and" misses unless the caller
        // upper-cases the name first.
        map.put("AND", "com.syvotia.formula.AndCellFunction");
        map.put("OR", "com.syvotia.formula.OrCellFunction");
        map.put("NOT", "com.syvotia.formula.NotCellFunction");
        // IF is registered only in this logical table, so a caller resolving it must ask
        // createFunctions for LOGICAL; none of the other nine maps contains the key.
        map.put("IF", "com.syvotia.formula.IfCellFunction");
        map.put("TRUE", "com.syvotia.formula.TrueCellFunction");
        map.put("FALSE", "com.syvotia.formula.FalseCellFunction");
        return map;
    }

    /**
     * Each of these twenty names maps to its own class, unlike the byte-variant pairs in the
     * string table that share one.
     */
    private static Map createDateFunctions() {
        // A capacity of 20 becomes 32 buckets with a threshold of 24, leaving room for all twenty
        // entries without a resize.
        Map map = new HashMap(20);
        map.put("DATE", "com.syvotia.formula.DateCellFunction");
        map.put("DATEVALUE", "com.syvotia.formula.DatevalueCellFunction");
        map.put("DAY", "com.syvotia.formula.DayCellFunction");
        map.put("DAYS360", "com.syvotia.formula.Days360CellFunction");
        map.put("EDATE", "com.syvotia.formula.EdateCellFunction");
        map.put("EOMONTH", "com.syvotia.formula.EomonthCellFunction");
        map.put("HOUR", "com.syvotia.formula.HourCellFunction");
        map.put("MINUTE", "com.syvotia.formula.MinuteCellFunction");
        map.put("MONTH", "com.syvotia.formula.MonthCellFunction");
        map.put("NETWORKDAYS", "com.syvotia.formula.NetworkdaysCellFunction");
        map.put("NOW", "com.syvotia.formula.NowCellFunction");
        map.put("SECOND", "com.syvotia.formula.SecondCellFunction");
        map.put("TIME", "com.syvotia.formula.TimeCellFunction");
        map.put("TIMEVALUE", "com.syvotia.formula.TimevalueCellFunction");
        map.put("TODAY", "com.syvotia.formula.TodayCellFunction");
        map.put("WEEKDAY", "com.syvotia.formula.WeekdayCellFunction");
        map.put("WEEKNUM", "com.syvotia.formula.WeeknumCellFunction");
        map.put("WORKDAY", "com.syvotia.formula.WorkdayCellFunction");
        map.put("YEAR", "com.syvotia.formula.YearCellFunction");
        map.put("YEARFRAC", "com.syvotia.formula.YearfracCellFunction");
        return map;
    }

    /**
     * At sixty entries this is the second largest table, after the statistical one with
     * seventy-eight.
     */
    private static Map createMathFunctions() {
        // A capacity of 60 rounds up to 64 buckets whose threshold is 48, so the table grows once
        // while it is filled; the capacity is a starting size, not a limit, and lookups behave the
        // same.
        Map map = new HashMap(60);
        map.put("ABS", "com.syvotia.formula.AbsCellFunction");
        map.put("ACOS", "com.syvotia.formula.AcosCellFunction");
        map.put("ACOSH", "com.syvotia.formula.AcoshCellFunction");
        map.put("ASIN", "com.syvotia.formula.AsinCellFunction");
        map.put("ASINH", "com.syvotia.formula.AsinhCellFunction");
        map.put("ATAN", "com.syvotia.formula.AtanCellFunction");
        map.put("ATAN2", "com.syvotia.formula.Atan2CellFunction");
        map.put("ATANH", "com.syvotia.formula.AtanhCellFunction");
        map.put("CEILING", "com.syvotia.formula.CeilingCellFunction");
        map.put("COMBIN", "com.syvotia.formula.CombinCellFunction");
        map.put("COS", "com.syvotia.formula.CosCellFunction");
        map.put("COSH", "com.syvotia.formula.CoshCellFunction");
        // COUNTIF is filed under MATH, while COUNT and COUNTA sit in the statistical table and
        // COUNTBLANK in the info table. Code that resolves a name therefore has to know its
        // category or search every category.
        map.put("COUNTIF", "com.syvotia.formula.CountifCellFunction");
        map.put("DEGREES", "com.syvotia.formula.DegreesCellFunction");
        map.put("EVEN", "com.syvotia.formula.EvenCellFunction");
        map.put("EXP", "com.syvotia.formula.ExpCellFunction");
        map.put("FACT", "com.syvotia.formula.FactCellFunction");
        map.put("FACTDOUBLE", "com.syvotia.formula.FactdoubleCellFunction");
        map.put("FLOOR", "com.syvotia.formula.FloorCellFunction");
        map.put("GCD", "com.syvotia.formula.GcdCellFunction");
        map.put("INT", "com.syvotia.formula.IntCellFunction");
        map.put("LCM", "com.syvotia.formula.LcmCellFunction");
        map.put("LN", "com.syvotia.formula.LnCellFunction");
        map.put("LOG", "com.syvotia.formula.LogCellFunction");
        map.put("LOG10", "com.syvotia.formula.Log10CellFunction");
        map.put("MDETERM", "com.syvotia.formula.MdetermCellFunction");
        map.put("MINVERSE", "com.syvotia.formula.MinverseCellFunction");
        map.put("MMULT", "com.syvotia.formula.MmultCellFunction");
        map.put("MOD", "com.syvotia.formula.ModCellFunction");
        map.put("MROUND", "com.syvotia.formula.MroundCellFunction");
        map.put("MULTINOMIAL", "com.syvotia.formula.MultinomialCellFunction");
        map.put("ODD", "com.syvotia.formula.OddCellFunction");
        map.put("PI", "com.syvotia.formula.PiCellFunction");
        map.put("POWER", "com.syvotia.formula.PowerCellFunction");
        map.put("PRODUCT", "com.syvotia.formula.ProductCellFunction");
        map.put("QUOTIENT", "com.syvotia.formula.QuotientCellFunction");
        map.put("RADIANS", "com.syvotia.formula.RadiansCellFunction");
        map.put("RAND", "com.syvotia.formula.RandCellFunction");
        map.put("RANDBETWEEN", "com.syvotia.formula.RandbetweenCellFunction");
        map.put("ROMAN", "com.syvotia.formula.RomanCellFunction");
        map.put("ROUND", "com.syvotia.formula.RoundCellFunction");
        map.put("ROUNDDOWN", "com.syvotia.formula.RounddownCellFunction");
        map.put("ROUNDUP", "com.syvotia.formula.RoundupCellFunction");
        map.put("SERIESSUM", "com.syvotia.formula.SeriessumCellFunction");
        map.put("SIGN", "com.syvotia.formula.SignCellFunction");
        map.put("SIN", "com.syvotia.formula.SinCellFunction");
        map.put("SINH", "com.syvotia.formula.SinhCellFunction");
        map.put("SQRT", "com.syvotia.formula.SqrtCellFunction");
        map.put("SQRTPI", "com.syvotia.formula.SqrtpiCellFunction");
        map.put("SUBTOTAL", "com.syvotia.formula.SubtotalCellFunction");
        map.put("SUM", "com.syvotia.formula.SumCellFunction");
        map.put("SUMIF", "com.syvotia.formula.SumifCellFunction");
        map.put("SUMPRODUCT", "com.syvotia.formula.SumproductCellFunction");
        map.put("SUMSQ", "com.syvotia.formula.SumsqCellFunction");
        map.put("SUMX2MY2", "com.syvotia.formula.Sumx2my2CellFunction");
        map.put("SUMX2PY2", "com.syvotia.formula.Sumx2py2CellFunction");
        map.put("SUMXMY2", "com.syvotia.formula.Sumxmy2CellFunction");
        map.put("TAN", "com.syvotia.formula.TanCellFunction");
        map.put("TANH", "com.syvotia.formula.TanhCellFunction");
        map.put("TRUNC", "com.syvotia.formula.TruncCellFunction");
        return map;
    }

    /**
     * The byte-oriented variants FINDB, LEFTB, LENB, MIDB, REPLACEB, RIGHTB and SEARCHB map to the
     * same class name as their plain counterparts, so one implementation class serves both keys,
     * and any difference between the two is not decided by this table.
     */
    private static Map createStringFunctions() {
        // Thirty keys, seven of them B-suffixed aliases, leave twenty-three distinct class names,
        // so counting classes and counting keys give different totals for this category.
        Map map = new HashMap(30);
        map.put("CHAR", "com.syvotia.formula.CharCellFunction");
        map.put("CLEAN", "com.syvotia.formula.CleanCellFunction");
        map.put("CODE", "com.syvotia.formula.CodeCellFunction");
        map.put("CONCATENATE", "com.syvotia.formula.ConcatenateCellFunction");
        // DOLLAR belongs to the string category, while DOLLARDE and DOLLARFR are in the finance
        // table; keys are whole names, so a shared prefix links nothing.
        map.put("DOLLAR", "com.syvotia.formula.DollarCellFunction");
        map.put("EXACT", "com.syvotia.formula.ExactCellFunction");
        map.put("FIND", "com.syvotia.formula.FindCellFunction");
        map.put("FINDB", "com.syvotia.formula.FindCellFunction");
        map.put("FIXED", "com.syvotia.formula.FixedCellFunction");
        map.put("LEFT", "com.syvotia.formula.LeftCellFunction");
        map.put("LEFTB", "com.syvotia.formula.LeftCellFunction");
        map.put("LEN", "com.syvotia.formula.LenCellFunction");
        map.put("LENB", "com.syvotia.formula.LenCellFunction");
        map.put("LOWER", "com.syvotia.formula.LowerCellFunction");
        map.put("MID", "com.syvotia.formula.MidCellFunction");
        map.put("MIDB", "com.syvotia.formula.MidCellFunction");
        map.put("PROPER", "com.syvotia.formula.ProperCellFunction");
        map.put("REPLACE", "com.syvotia.formula.ReplaceCellFunction");
        map.put("REPLACEB", "com.syvotia.formula.ReplaceCellFunction");
        map.put("REPT", "com.syvotia.formula.ReptCellFunction");
        map.put("RIGHT", "com.syvotia.formula.RightCellFunction");
        map.put("RIGHTB", "com.syvotia.formula.RightCellFunction");
        map.put("SEARCH", "com.syvotia.formula.SearchCellFunction");
        map.put("SEARCHB", "com.syvotia.formula.SearchCellFunction");
        map.put("SUBSTITUTE", "com.syvotia.formula.SubstituteCellFunction");
        map.put("T", "com.syvotia.formula.TCellFunction");
        map.put("TEXT", "com.syvotia.formula.TextCellFunction");
        map.put("TRIM", "com.syvotia.formula.TrimCellFunction");
        map.put("UPPER", "com.syvotia.formula.UpperCellFunction");
        map.put("VALUE", "com.syvotia.formula.ValueCellFunction");
        return map;
    }

    /**
     * Thirteen entries; GETPIVOTDATA is grouped with the D-prefixed database functions and is
     * reachable only through DATABASE.
     */
    private static Map createDatabaseFunctions() {
        Map map = new HashMap(13);
        map.put("DAVERAGE", "com.syvotia.formula.DaverageCellFunction");
        map.put("DCOUNT", "com.syvotia.formula.DcountCellFunction");
        map.put("DCOUNTA", "com.syvotia.formula.DcountaCellFunction");
        map.put("DGET", "com.syvotia.formula.DgetCellFunction");
        map.put("DMAX", "com.syvotia.formula.DmaxCellFunction");
        map.put("DMIN", "com.syvotia.formula.DminCellFunction");
        map.put("DPRODUCT", "com.syvotia.formula.DproductCellFunction");
        map.put("DSTDEV", "com.syvotia.formula.DstdevCellFunction");
        map.put("DSTDEVP", "com.syvotia.formula.DstdevpCellFunction");
        map.put("DSUM", "com.syvotia.formula.DsumCellFunction");
        map.put("DVAR", "com.syvotia.formula.DvarCellFunction");
        map.put("DVARP", "com.syvotia.formula.DvarpCellFunction");
        map.put("GETPIVOTDATA", "com.syvotia.formula.GetpivotdataCellFunction");
        return map;
    }

    /**
     * The CELL key in this table is a function name inside the INFO category and is unrelated to
     * the CellFunctionType.CELL category, whose table comes from createCellFunctions.
     */
    private static Map createInfoFunctions() {
        Map map = new HashMap(18);
        map.put("CELL", "com.syvotia.formula.CellCellFunction");
        map.put("COUNTBLANK", "com.syvotia.formula.CountblankCellFunction");
        // ERROR.TYPE is the only key with a dot, and its class name drops it, so a key cannot
        // always be rebuilt from a class name by upper-casing the part before CellFunction.
        map.put("ERROR.TYPE", "com.syvotia.formula.ErrorTypeCellFunction");
        map.put("INFO", "com.syvotia.formula.InfoCellFunction");
        map.put("ISBLANK", "com.syvotia.formula.IsblankCellFunction");
        map.put("ISERR", "com.syvotia.formula.IserrCellFunction");
        map.put("ISERROR", "com.syvotia.formula.IserrorCellFunction");
        map.put("ISEVEN", "com.syvotia.formula.IsevenCellFunction");
        map.put("ISLOGICAL", "com.syvotia.formula.IslogicalCellFunction");
        map.put("ISNA", "com.syvotia.formula.IsnaCellFunction");
        map.put("ISNONTEXT", "com.syvotia.formula.IsnontextCellFunction");
        map.put("ISNUMBER", "com.syvotia.formula.IsnumberCellFunction");
        map.put("ISODD", "com.syvotia.formula.IsoddCellFunction");
        map.put("ISREF", "com.syvotia.formula.IsrefCellFunction");
        map.put("ISTEXT", "com.syvotia.formula.IstextCellFunction");
        map.put("N", "com.syvotia.formula.NCellFunction");
        map.put("NA", "com.syvotia.formula.NaCellFunction");
        map.put("TYPE", "com.syvotia.formula.TypeCellFunction");
        return map;
    }

    /**
     * Thirty-nine entries; a capacity of 39 rounds up to 64 buckets with a threshold of 48, so no
     * resize occurs while filling.
     */
    private static Map createEngineerFunctions() {
        Map map = new HashMap(39);
        map.put("BESSELI", "com.syvotia.formula.BesseliCellFunction");
        map.put("BESSELJ", "com.syvotia.formula.BesseljCellFunction");
        map.put("BESSELK", "com.syvotia.formula.BesselkCellFunction");
        map.put("BESSELY", "com.syvotia.formula.BesselyCellFunction");
        map.put("BIN2DEC", "com.syvotia.formula.Bin2decCellFunction");
        map.put("BIN2HEX", "com.syvotia.formula.Bin2hexCellFunction");
        map.put("BIN2OCT", "com.syvotia.formula.Bin2octCellFunction");
        // COMPLEX and the IM-prefixed names all live in the engineering category, each with its
        // own class, so a complex-number function added elsewhere would not be found under
        // ENGINEER.
        map.put("COMPLEX", "com.syvotia.formula.ComplexCellFunction");
        map.put("CONVERT", "com.syvotia.formula.ConvertCellFunction");
        map.put("DEC2BIN", "com.syvotia.formula.Dec2binCellFunction");
        map.put("DEC2HEX", "com.syvotia.formula.Dec2hexCellFunction");
        map.put("DEC2OCT", "com.syvotia.formula.Dec2octCellFunction");
        map.put("DELTA", "com.syvotia.formula.DeltaCellFunction");
        map.put("ERF", "com.syvotia.formula.ErfCellFunction");
        map.put("ERFC", "com.syvotia.formula.ErfcCellFunction");
        map.put("GESTEP", "com.syvotia.formula.GestepCellFunction");
        map.put("HEX2BIN", "com.syvotia.formula.Hex2binCellFunction");
        map.put("HEX2DEC", "com.syvotia.formula.Hex2decCellFunction");
        map.put("HEX2OCT", "com.syvotia.formula.Hex2octCellFunction");
        map.put("IMABS", "com.syvotia.formula.ImabsCellFunction");
        map.put("IMAGINARY", "com.syvotia.formula.ImaginaryCellFunction");
        map.put("IMARGUMENT", "com.syvotia.formula.ImargumentCellFunction");
        map.put("IMCONJUGATE", "com.syvotia.formula.ImconjugateCellFunction");
        map.put("IMCOS", "com.syvotia.formula.ImcosCellFunction");
        map.put("IMDIV", "com.syvotia.formula.ImdivCellFunction");
        map.put("IMEXP", "com.syvotia.formula.ImexpCellFunction");
        map.put("IMLN", "com.syvotia.formula.ImlnCellFunction");
        map.put("IMLOG10", "com.syvotia.formula.Imlog10CellFunction");
        map.put("IMLOG2", "com.syvotia.formula.Imlog2CellFunction");
        map.put("IMPOWER", "com.syvotia.formula.ImpowerCellFunction");
        map.put("IMPRODUCT", "com.syvotia.formula.ImproductCellFunction");
        map.put("IMREAL", "com.syvotia.formula.ImrealCellFunction");
        map.put("IMSIN", "com.syvotia.formula.ImsinCellFunction");
        map.put("IMSQRT", "com.syvotia.formula.ImsqrtCellFunction");
        map.put("IMSUB", "com.syvotia.formula.ImsubCellFunction");
        map.put("IMSUM", "com.syvotia.formula.ImsumCellFunction");
        map.put("OCT2BIN", "com.syvotia.formula.Oct2binCellFunction");
        map.put("OCT2DEC", "com.syvotia.formula.Oct2decCellFunction");
        map.put("OCT2HEX", "com.syvotia.formula.Oct2hexCellFunction");
        return map;
    }

    /**
     * Fifty-one entries listed roughly alphabetically; HashMap keeps no insertion order, so
     * iterating over the returned map does not follow this listing.
     */
    private static Map createFinanceFunctions() {
        // A capacity of 51 rounds up to 64 buckets with a threshold of 48, so the table grows to
        // 128 buckets while the last entries go in.
        Map map = new HashMap(51);
        map.put("ACCRINT", "com.syvotia.formula.AccrintCellFunction");
        map.put("ACCRINTM", "com.syvotia.formula.AccrintmCellFunction");
        map.put("AMORDEGRC", "com.syvotia.formula.AmordegrcCellFunction");
        map.put("AMORLINC", "com.syvotia.formula.AmorlincCellFunction");
        map.put("COUPDAYBS", "com.syvotia.formula.CoupdaybsCellFunction");
        map.put("COUPDAYS", "com.syvotia.formula.CoupdaysCellFunction");
        map.put("COUPDAYSNC", "com.syvotia.formula.CoupdaysncCellFunction");
        map.put("COUPNCD", "com.syvotia.formula.CoupncdCellFunction");
        map.put("COUPNUM", "com.syvotia.formula.CoupnumCellFunction");
        map.put("COUPPCD", "com.syvotia.formula.CouppcdCellFunction");
        map.put("CUMIPMT", "com.syvotia.formula.CumipmtCellFunction");
        map.put("CUMPRINC", "com.syvotia.formula.CumprincCellFunction");
        map.put("DB", "com.syvotia.formula.DbCellFunction");
        map.put("DDB", "com.syvotia.formula.DdbCellFunction");
        map.put("DISC", "com.syvotia.formula.DiscCellFunction");
        map.put("DOLLARDE", "com.syvotia.formula.DollardeCellFunction");
        map.put("DOLLARFR", "com.syvotia.formula.DollarfrCellFunction");
        map.put("DURATION", "com.syvotia.formula.DurationCellFunction");
        map.put("EFFECT", "com.syvotia.formula.EffectCellFunction");
        map.put("FV", "com.syvotia.formula.FvCellFunction");
        map.put("FVSCHEDULE", "com.syvotia.formula.FvscheduleCellFunction");
        map.put("INTRATE", "com.syvotia.formula.IntrateCellFunction");
        map.put("IPMT", "com.syvotia.formula.IpmtCellFunction");
        map.put("IRR", "com.syvotia.formula.IrrCellFunction");
        map.put("MDURATION", "com.syvotia.formula.MdurationCellFunction");
        map.put("MIRR", "com.syvotia.formula.MirrCellFunction");
        map.put("NOMINAL", "com.syvotia.formula.NominalCellFunction");
        map.put("NPER", "com.syvotia.formula.NperCellFunction");
        map.put("NPV", "com.syvotia.formula.NpvCellFunction");
        map.put("ODDFPRICE", "com.syvotia.formula.OddfpriceCellFunction");
        map.put("ODDFYIELD", "com.syvotia.formula.OddfyieldCellFunction");
        map.put("ODDLYIELD", "com.syvotia.formula.OddlyieldCellFunction");
        map.put("ODDLPRICE", "com.syvotia.formula.OddlpriceCellFunction");
        map.put("PMT", "com.syvotia.formula.PmtCellFunction");
        map.put("PPMT", "com.syvotia.formula.PpmtCellFunction");
        map.put("PRICE", "com.syvotia.formula.PriceCellFunction");
        map.put("PRICEDISC", "com.syvotia.formula.PricediscCellFunction");
        map.put("PRICEMAT", "com.syvotia.formula.PricematCellFunction");
        map.put("PV", "com.syvotia.formula.PvCellFunction");
        map.put("RATE", "com.syvotia.formula.RateCellFunction");
        map.put("RECEIVED", "com.syvotia.formula.ReceivedCellFunction");
        map.put("SLN", "com.syvotia.formula.SlnCellFunction");
        map.put("SYD", "com.syvotia.formula.SydCellFunction");
        map.put("TBILLEQ", "com.syvotia.formula.TbilleqCellFunction");
        map.put("TBILLPRICE", "com.syvotia.formula.TbillpriceCellFunction");
        map.put("VDB", "com.syvotia.formula.VdbCellFunction");
        map.put("XIRR", "com.syvotia.formula.XirrCellFunction");
        map.put("XNPV", "com.syvotia.formula.XnpvCellFunction");
        map.put("YIELD", "com.syvotia.formula.YieldCellFunction");
        map.put("YIELDDISC", "com.syvotia.formula.YielddiscCellFunction");
        map.put("YIELDMAT", "com.syvotia.formula.YieldmatCellFunction");
        return map;
    }

    /**
     * The largest table at seventy-eight names; a capacity of 78 rounds up to 128 buckets with a
     * threshold of 96, so it is filled without a resize.
     */
    private static Map createStatFunctions() {
        Map map = new HashMap(78);
        map.put("AVEDEV", "com.syvotia.formula.AvedevCellFunction");
        map.put("AVERAGE", "com.syvotia.formula.AverageCellFunction");
        // The A-suffixed names such as AVERAGEA, MAXA and STDEVA each map to their own class,
        // unlike the B-suffixed string aliases that reuse the class of the base name.
        map.put("AVERAGEA", "com.syvotia.formula.AverageaCellFunction");
        map.put("BETADIST", "com.syvotia.formula.BetadistCellFunction");
        map.put("BETAINV", "com.syvotia.formula.BetainvCellFunction");
        map.put("BINOMDIST", "com.syvotia.formula.BinomdistCellFunction");
        map.put("CHIDIST", "com.syvotia.formula.ChidistCellFunction");
        map.put("CHIINV", "com.syvotia.formula.ChiinvCellFunction");
        map.put("CHITEST", "com.syvotia.formula.ChitestCellFunction");
        map.put("CONFIDENCE", "com.syvotia.formula.ConfidenceCellFunction");
        map.put("CORREL", "com.syvotia.formula.CorrelCellFunction");
        // COUNT and COUNTA are registered under STAT only, so a lookup in the math table, where
        // COUNTIF lives, will not find them.
        map.put("COUNT", "com.syvotia.formula.CountCellFunction");
        map.put("COUNTA", "com.syvotia.formula.CountaCellFunction");
        map.put("COVAR", "com.syvotia.formula.CovarCellFunction");
        map.put("CRITBINOM", "com.syvotia.formula.CritbinomCellFunction");
        map.put("DEVSQ", "com.syvotia.formula.DevsqCellFunction");
        map.put("EXPONDIST", "com.syvotia.formula.ExpondistCellFunction");
        map.put("FDIST", "com.syvotia.formula.FdistCellFunction");
        map.put("FINV", "com.syvotia.formula.FinvCellFunction");
        map.put("FISHER", "com.syvotia.formula.FisherCellFunction");
        map.put("FISHERINV", "com.syvotia.formula.FisherinvCellFunction");
        map.put("FORECAST", "com.syvotia.formula.ForecastCellFunction");
        map.put("FREQUENCY", "com.syvotia.formula.FrequencyCellFunction");
        map.put("FTEST", "com.syvotia.formula.FtestCellFunction");
        map.put("GAMMADIST", "com.syvotia.formula.GammadistCellFunction");
        map.put("GAMMAINV", "com.syvotia.formula.GammainvCellFunction");
        map.put("GAMMALN", "com.syvotia.formula.GammalnCellFunction");
        map.put("GEOMEAN", "com.syvotia.formula.GeomeanCellFunction");
        map.put("GROWTH", "com.syvotia.formula.GrowthCellFunction");
        map.put("HARMEAN", "com.syvotia.formula.HarmeanCellFunction");
        map.put("HYPGEOMDIST", "com.syvotia.formula.HypgeomdistCellFunction");
        map.put("INTERCEPT", "com.syvotia.formula.InterceptCellFunction");
        map.put("KURT", "com.syvotia.formula.KurtCellFunction");
        map.put("LARGE", "com.syvotia.formula.LargeCellFunction");
        map.put("LINEST", "com.syvotia.formula.LinestCellFunction");
        map.put("LOGEST", "com.syvotia.formula.LogestCellFunction");
        map.put("LOGINV", "com.syvotia.formula.LoginvCellFunction");
        map.put("LOGNORMDIST", "com.syvotia.formula.LognormdistCellFunction");
        map.put("MAX", "com.syvotia.formula.MaxCellFunction");
        map.put("MAXA", "com.syvotia.formula.MaxaCellFunction");
        map.put("MEDIAN", "com.syvotia.formula.MedianCellFunction");
        map.put("MIN", "com.syvotia.formula.MinCellFunction");
        map.put("MINA", "com.syvotia.formula.MinaCellFunction");
        map.put("MODE", "com.syvotia.formula.ModeCellFunction");
        map.put("NEGBINOMDIST", "com.syvotia.formula.NegbinomdistCellFunction");
        map.put("NORMDIST", "com.syvotia.formula.NormdistCellFunction");
        map.put("NORMINV", "com.syvotia.formula.NorminvCellFunction");
        map.put("NORMSDIST", "com.syvotia.formula.NormsdistCellFunction");
        map.put("NORMSINV", "com.syvotia.formula.NormsinvCellFunction");
        map.put("PEARSON", "com.syvotia.formula.PearsonCellFunction");
        map.put("PERCENTILE", "com.syvotia.formula.PercentileCellFunction");
        map.put("PERCENTRANK", "com.syvotia.formula.PercentrankCellFunction");
        map.put("PERMUT", "com.syvotia.formula.PermutCellFunction");
        map.put("POISSON", "com.syvotia.formula.PoissonCellFunction");
        map.put("PROB", "com.syvotia.formula.ProbCellFunction");
        map.put("QUARTILE", "com.syvotia.formula.QuartileCellFunction");
        map.put("RANK", "com.syvotia.formula.RankCellFunction");
        map.put("RSQ", "com.syvotia.formula.RsqCellFunction");
        map.put("SKEW", "com.syvotia.formula.SkewCellFunction");
        map.put("SLOPE", "com.syvotia.formula.SlopeCellFunction");
        map.put("SMALL", "com.syvotia.formula.SmallCellFunction");
        map.put("STANDARDIZE", "com.syvotia.formula.StandardizeCellFunction");
        map.put("STDEV", "com.syvotia.formula.StdevCellFunction");
        map.put("STDEVA", "com.syvotia.formula.StdevaCellFunction");
        map.put("STDEVP", "com.syvotia.formula.StdevpCellFunction");
        map.put("STDEVPA", "com.syvotia.formula.StdevpaCellFunction");
        map.put("STEYX", "com.syvotia.formula.SteyxCellFunction");
        map.put("TDIST", "com.syvotia.formula.TdistCellFunction");
        map.put("TINV", "com.syvotia.formula.TinvCellFunction");
        map.put("TREND", "com.syvotia.formula.TrendCellFunction");
        map.put("TRIMMEAN", "com.syvotia.formula.TrimmeanCellFunction");
        map.put("TTEST", "com.syvotia.formula.TtestCellFunction");
        map.put("VAR", "com.syvotia.formula.VarCellFunction");
        map.put("VARA", "com.syvotia.formula.VaraCellFunction");
        map.put("VARP", "com.syvotia.formula.VarpCellFunction");
        map.put("VARPA", "com.syvotia.formula.VarpaCellFunction");
        map.put("WEIBULL", "com.syvotia.formula.WeibullCellFunction");
        map.put("ZTEST", "com.syvotia.formula.ZtestCellFunction");
        return map;
    }

    /**
     * Sixteen names for the CellFunctionType.CELL category; a capacity of 16 gives 16 buckets with
     * a threshold of 12, so the table grows once to 32 while these entries go in.
     */
    private static Map createCellFunctions() {
        Map map = new HashMap(16);
        map.put("ADDRESS", "com.syvotia.formula.AddressCellFunction");
        map.put("AREAS", "com.syvotia.formula.AreasCellFunction");
        map.put("CHOOSE", "com.syvotia.formula.ChooseCellFunction");
        map.put("COLUMN", "com.syvotia.formula.ColumnCellFunction");
        map.put("COLUMNS", "com.syvotia.formula.ColumnsCellFunction");
        map.put("HLOOKUP", "com.syvotia.formula.HlookupCellFunction");
        // HYPERLINK is filed here beside the reference and lookup names rather than with the
        // string functions, so it is found only through CELL.
        map.put("HYPERLINK", "com.syvotia.formula.HyperlinkCellFunction");
        map.put("INDEX", "com.syvotia.formula.IndexCellFunction");
        map.put("INDIRECT", "com.syvotia.formula.IndirectCellFunction");
        map.put("LOOKUP", "com.syvotia.formula.LookupCellFunction");
        map.put("MATCH", "com.syvotia.formula.MatchCellFunction");
        map.put("OFFSET", "com.syvotia.formula.OffsetCellFunction");
        map.put("ROW", "com.syvotia.formula.RowCellFunction");
        map.put("ROWS", "com.syvotia.formula.RowsCellFunction");
        map.put("TRANSPOSE", "com.syvotia.formula.TransposeCellFunction");
        map.put("VLOOKUP", "com.syvotia.formula.VlookupCellFunction");
        return map;
    }

}
