package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.plaf.DataGridUI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/**
 * a sample implements of {@link DataGridUI}
 *
 */
public class BasicDataGridUI extends BasicTableUI implements DataGridUI {

    private int clickCountToStartEdit = -1;

    interface FillHandler {
        void fill(TableModel model, Cell source, Cell target);

        void attachGrid(JDataGrid grid);

        void setActive(boolean b);
    }

    static class DefaultFillHandler implements FillHandler {

        private boolean active;

        private JDataGrid grid;

        public void setActive(boolean b) {
            active = b;
        }

        /**
         * The source block is extended into target. Equal heights mean the fill runs along
         * columns, otherwise along rows. filled is the part of target outside source, on the side
         * target grows toward. Example: source columns 2..3 and target columns 2..6 give filled
         * columns 4..6 with direction true. Target columns 0..3 give filled columns 0..1 with
         * direction false. When target equals source, the column range comes out with first
         * greater than last.
         */
        public void fill(TableModel model, Cell source, Cell target) {
            boolean byRow = source.getHeight() == target.getHeight();

            List types = collectValues(model, source, target, byRow);
            if (getLogger().isLoggable(Level.FINE)) {
                getLogger().fine("fill types:" + types);
            }
            Cell filled = null;
            boolean direction = false;
            if (byRow) {
                direction = target.getLastColumn() > source.getLastColumn();
                if (direction) {
                    filled = new Cell(target.getFirstRow(), target.getLastRow(), source.getLastColumn() + 1, target.getLastColumn());
                }
                else {
                    filled = new Cell(target.getFirstRow(), target.getLastRow(), target.getFirstColumn(), source.getFirstColumn() - 1);
                }
            }
            else {
                direction = target.getLastRow() > source.getLastRow();
                if (direction) {
                    filled = new Cell(source.getLastRow() + 1, target.getLastRow(), target.getFirstColumn(), target.getLastColumn());
                }
                else {
                    filled = new Cell(target.getFirstRow(), source.getFirstRow() - 1, target.getFirstColumn(), target.getLastColumn());
                }
            }
            fillModel(model, source, filled, types, byRow, direction);
            
        }

        /**
         * Instances are fixed singletons behind a private constructor, so callers compare them
         * with ==.
         */
        static class ValueType {
            private String name;

            private ValueType(String name) {
                this.name = name;
            }

            public String toString() {
                return name;
            }

            private final static ValueType INTEGER = new ValueType("INTEGER");

            private final static ValueType DOUBLE = new ValueType("DOUBLE");

            private final static ValueType DATE = new ValueType("DATE");

            private final static ValueType STRING = new ValueType("STRING");

            private final static ValueType OTHER = new ValueType("OTHER");

            /**
             * Integer is tested before Number, so only Integer counts as INTEGER. Long, Float and
             * other Number subclasses become DOUBLE. A null value fails every instanceof test and
             * becomes OTHER.
             */
            private static ValueType typeOf(Object o) {
                ValueType vt = null;
                if (o instanceof Integer) {
                    vt = INTEGER;
                }
                else if (o instanceof Double || o instanceof Number) {
                    vt = DOUBLE;
                }
                else if (o instanceof Date) {
                    vt = DATE;
                }
                else if (o instanceof String) {
                    vt = STRING;
                }
                else {
                    vt = OTHER;
                }
                return vt;
            }
            static ValueType of(Object value) {
                return typeOf(value);
            }
            static ValueType getOther() {
                return OTHER;
            }
            static ValueType getInteger() {
                return INTEGER;
            }
            static ValueType getDouble() {
                return DOUBLE;
            }
            static ValueType getString() {
                return STRING;
            }
            static ValueType getDate() {
                return DATE;
            }
        }

        /**
         * Singleton constants compared with ==, like ValueType.
         */
        static class FillType {

            private FillType(String name) {
                this.name = name;
            }

            public String toString() {
                return name;
            }

            private String name;

            private final static FillType SAME_DIFFERENCE = new FillType("SAME_DIFFERENCE");

            private final static FillType SAME_TIMES = new FillType("SAME_TIMES");

            private final static FillType LOOP = new FillType("LOOP");

            static FillType getLoop() {
                return LOOP;
            }
            static FillType getSameDifference() {
                return SAME_DIFFERENCE;
            }
        }

        /**
         * Mutable result of analyzing one row or column. field stays -1 until a date pair matches
         * a roll field, and init stays null until the first numeric pair is seen.
         */
        static class Type {
            private ValueType valueType;

            private FillType fillType;

            private Number init;

            private Number diffFactor;

            private Number timesFactor;

            private String prefix;

            private String suffix;

            private int field = -1;

            private boolean up;

            /**
             * Any field outside the six listed yields null, which toString prints as "null".
             */
            private String getFieldName() {
                switch (field) {
                    case Calendar.YEAR:
                        return "YEAR";
                    case Calendar.MONTH:
                        return "MONTH";
                    case Calendar.DAY_OF_MONTH:
                        return "DAY_OF_MONTH";
                    case Calendar.HOUR_OF_DAY:
                        return "HOUR_OF_DAY";
                    case Calendar.MINUTE:
                        return "MINUTE";
                    case Calendar.SECOND:
                        return "SECOND";
                    default:
                        return null;
                }
            }
            public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("valueType=").append(valueType);
                sb.append(",fillType=").append(fillType);
                sb.append(",init=").append(init);
                sb.append(",diffFactor=").append(diffFactor);
                sb.append(",timesFactor=").append(timesFactor);
                sb.append(",prefix=").append(prefix);
                sb.append(",suffix=").append(suffix);
                sb.append(",field=").append(getFieldName());
                sb.append(",up=").append(up);

                return sb.toString();
            }
            static ValueType setValueType(Type t, ValueType valueType) {
                return t.valueType = valueType;
            }
            static ValueType getValueType(Type t) {
                return t.valueType;
            }

            static FillType setFillType(Type t, FillType fillType) {
                return t.fillType = fillType;
            }
            static FillType getFillType(Type t) {
                return t.fillType;
            }
            static Number getDiffFactor(Type t) {
                return t.diffFactor;
            }
            static int getField(Type t) {
                return t.field;
            }
            static Number getInit(Type t) {
                return t.init;
            }
            static String getPrefix(Type t) {
                return t.prefix;
            }
            static String getSuffix(Type t) {
                return t.suffix;
            }
            static String setPrefix(Type t, String prefix) {
                return t.prefix = prefix;
            }
            static String setSuffix(Type t, String suffix) {
                return t.suffix = suffix;
            }
            static Number setInit(Type t, Number init) {
                return t.init = init;
            }
            static Number setDiffFactor(Type t, Number diffFactor) {
                return t.diffFactor = diffFactor;
            }
            static Number setTimesFactor(Type t, Number times) {
                return t.timesFactor = times;
            }
            static Number getTimesFactor(Type t) {
                return t.timesFactor;
            }
            static int setField(Type t, int field) {
                return t.field = field;
            }
            static boolean setUp(Type t, boolean up) {
                return t.up = up;
            }
            static boolean isUp(Type t) {
                return t.up;
            }
        }

        /**
         * Returns one Type per source row when filling by row, or one per source column otherwise.
         * List order follows row or column order inside source.
         */
        private List collectValues(TableModel model, Cell source, Cell target, boolean byRow) {
            List types = null;
            if (byRow) {
                types = new ArrayList(source.getHeight());
            }
            else {
                types = new ArrayList(source.getWidth());
            }
            if (byRow) {
                int firstColumn = source.getFirstColumn();
                int lastColumn = source.getLastColumn();
                for (int i = source.getFirstRow(); i <= source.getLastRow(); i++) {
                    types.add(analyzeRow(model, i, firstColumn, lastColumn));
                }
            }
            else {
                int firstRow = source.getFirstRow();
                int lastRow = source.getLastRow();
                for (int i = source.getFirstColumn(); i <= source.getLastColumn(); i++) {
                    types.add(analyzeColumn(model, i, firstRow, lastRow));
                }
            }
            return types;

        }

        /**
         * Infers the pattern of one row from its values, left to right. Integer and Double may
         * mix, and the result becomes DOUBLE. Any other type change makes the row OTHER with LOOP.
         * Scanning stops as soon as LOOP is decided, since later pairs cannot undo it.
         */
        private Type analyzeRow(TableModel model, int row, int firstColumn, int lastColumn) {
            Object value = model.getValueAt(row, firstColumn);
            Type t = new Type();

            Type.setValueType(t, ValueType.of(value));
            if (Type.getValueType(t) == ValueType.getOther()) {
                Type.setFillType(t, FillType.getLoop());
            }
            else {
                Object prev = value;
                for (int i = firstColumn + 1; i <= lastColumn; i++) {
                    Object o = model.getValueAt(row, i);
                    ValueType vt = ValueType.of(o);
                    if (Type.getValueType(t) == vt) {
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getInteger() && vt == ValueType.getDouble()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getDouble() && vt == ValueType.getInteger()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else {
                        Type.setValueType(t, ValueType.getOther());
                        Type.setFillType(t, FillType.getLoop());
                        break;
                    }

                }
            }
            // A null fill type means no pair forced LOOP. The row gets SAME_DIFFERENCE only if a
            // constant step survived, which is the step for numbers and text or the roll field for
            // dates. A single-cell source has no pairs, so it always ends as LOOP.
            if (Type.getFillType(t) == null) {
                if (Type.getValueType(t) == ValueType.getInteger() || Type.getValueType(t) == ValueType.getDouble()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getString()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getDate()) {
                    if (Type.getField(t) != -1) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else {
                    Type.setFillType(t, FillType.getLoop());
                }
            }
            return t;
        }

        /**
         * Same analysis as analyzeRow, run down one column from firstRow to lastRow.
         */
        private Type analyzeColumn(TableModel model, int column, int firstRow, int lastRow) {
            Object value = model.getValueAt(firstRow, column);
            Type t = new Type();
            Type.setValueType(t, ValueType.of(value));
            if (Type.getValueType(t) == ValueType.getOther()) {
                Type.setFillType(t, FillType.getLoop());
            }
            else {
                Object prev = value;
                for (int i = firstRow + 1; i <= lastRow; i++) {
                    Object o = model.getValueAt(i, column);
                    ValueType vt = ValueType.of(o);
                    if (Type.getValueType(t) == vt) {
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getInteger() && vt == ValueType.getDouble()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getDouble() && vt == ValueType.getInteger()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else {
                        Type.setValueType(t, ValueType.getOther());
                        Type.setFillType(t, FillType.getLoop());
                        break;
                    }

                }
            }
            if (Type.getFillType(t) == null) {
                if (Type.getValueType(t) == ValueType.getInteger() || Type.getValueType(t) == ValueType.getDouble()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getString()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getDate()) {
                    if (Type.getField(t) != -1) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else {
                    Type.setFillType(t, FillType.getLoop());
                }
            }
            return t;
        }

        /**
         * Dispatches a pair by the type accumulated so far. The casts in the apply methods rely on
         * the callers having checked that both values are of this type, or a mix of Integer and
         * Double.
         */
        private void updateType(Type t, Object val1, Object val2) {
            ValueType vt = Type.getValueType(t);
            FillType ft = Type.getFillType(t);
            if (vt == ValueType.getInteger()) {
                applyInteger(t, val1, val2);
            }
            else if (vt == ValueType.getDouble()) {
                applyDouble(t, val1, val2);
            }
            else if (vt == ValueType.getDate()) {
                applyDate(t, val1, val2);
            }
            else if (vt == ValueType.getString()) {
                applyText(t, val1, val2);
            }
            else if (vt == ValueType.getOther()) {
                Type.setFillType(t, FillType.getLoop());
            }
        }

        private void applyInteger(Type t, Object val1, Object val2) {
            applyNumber(t, (Number) val1, (Number) val2);
        }

        private void applyDouble(Type t, Object val1, Object val2) {
            applyNumber(t, (Number) val1, (Number) val2);
        }

        /**
         * Both strings must carry a number, and their prefixes and suffixes must agree under
         * objectsEqual, otherwise the series is a LOOP. For "Row2" and "Row4", parseText yields
         * prefix "Row" with the numbers 2 and 4, which then feed applyNumber as a step of 2.0.
         */
        private void applyText(Type t, Object val1, Object val2) {
            Type t1 = new Type();
            parseText(t1, val1);
            Type t2 = new Type();
            parseText(t2, val2);
            Number first = Type.getInit(t1);
            Number second = Type.getInit(t2);
            if (first == null || second == null) {
                Type.setFillType(t, FillType.getLoop());
                return;
            }
            if (!objectsEqual(Type.getPrefix(t1), Type.getPrefix(t2)) || !objectsEqual(Type.getSuffix(t1), Type.getSuffix(t2))) {
                Type.setFillType(t, FillType.getLoop());
                return;
            }

            // Prefix and suffix are taken from the first pair only. Later pairs are only checked
            // against each other, not against the stored ones.
            if (Type.getInit(t) == null) {
                Type.setPrefix(t, Type.getPrefix(t1));
                Type.setSuffix(t, Type.getSuffix(t1));
            }

            applyNumber(t, first, second);
        }

        /**
         * Tracks whether consecutive numbers keep a constant difference and a constant ratio. A
         * null init means no pair has been seen yet. The first pair sets init, the step and the
         * ratio. After that a factor is only ever cleared, never restored. For 1, 3, 5 the step
         * stays 2.0. For 1, 2, 4 the step is cleared on the second pair, because 2 is not 1.
         */
        private void applyNumber(Type t, Number first, Number second) {
            if (Type.getInit(t) == null) {
                Type.setInit(t, new Double(first.doubleValue()));
                Type.setDiffFactor(t, new Double(second.doubleValue() - first.doubleValue()));
                // A zero first value does not throw here because the division is done on doubles.
                // It yields Infinity or NaN. A NaN ratio never equals itself, so the next pair
                // always clears it.
                Type.setTimesFactor(t, new Double(second.doubleValue() / first.doubleValue()));
            }
            else {
                // Comparison is exact on doubles. A non-integral step such as 0.1 can be cleared
                // by rounding even when the values look evenly spaced.
                if (Type.getDiffFactor(t) != null && second.doubleValue() - first.doubleValue() != Type.getDiffFactor(t).doubleValue()) {
                    Type.setDiffFactor(t, null);
                }
                if (Type.getTimesFactor(t) != null && second.doubleValue() / first.doubleValue() != Type.getTimesFactor(t).doubleValue()) {
                    Type.setTimesFactor(t, null);
                }
            }
        }

        /**
         * Splits a string into prefix, number and suffix and stores them in t. An empty string, a
         * string with no digit, or a number that Integer.valueOf rejects leaves t untouched, with
         * init still null. applyText reads that null init as "no numeric part" and falls back to
         * LOOP.
         */
        private void parseText(Type t, Object o) {
            String s = (String) o;
            int length = s.length();
            if (length == 0) {
                return;
            }
            int begin = -1, end = -1;
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    begin = i;
                }
                if (begin != -1 && !Character.isDigit(c)) {
                    end = i;
                    break;
                }

            }
            String prefix = null;
            String init = null;
            String suffix = null;
            if (begin != -1) {
                prefix = s.substring(0, begin);
                if (end == -1) {
                    init = s.substring(begin);
                }
                else {
                    init = s.substring(begin, end);
                    suffix = s.substring(end);
                }
                try {
                    Number number = Integer.valueOf(init);
                    Type.setInit(t, number);
                    Type.setPrefix(t, prefix);
                    Type.setSuffix(t, suffix);
                }
                catch (NumberFormatException ex) {
                    //ignore

                }
            }
        }

        private final static int[] ROLL_FIELDS = new int[] { Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.SECOND };

        private static Calendar calendar;

        /**
         * Classifies a date pair by which single calendar field, rolled by one step, turns the
         * first date into the second. The first pair fixes that field and its direction in t. Any
         * later pair that needs a different field or direction, or matches no field at all, forces
         * LOOP.
         */
        private void applyDate(Type t, Object val1, Object val2) {
            Date d1 = (Date) val1;
            Date d2 = (Date) val2;
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            int f = -1;
            Boolean b = null;
            // Fields are tried in ROLL_FIELDS order, up before down, and the first match wins, so
            // a day step is found before a month or year step. Calendar.roll does not carry into
            // larger fields, so rolling DAY_OF_MONTH up from Jan 31 gives Jan 1, not Feb 1. A
            // series that crosses a month end therefore matches nothing here.
            for (int i = 0; i < ROLL_FIELDS.length; i++) {
                // The calendar is a single static instance shared by all handlers. setTime is
                // called again before each roll so that the previous roll never leaks into the
                // next test.
                calendar.setTime(d1);
                calendar.roll(ROLL_FIELDS[i], true);
                // The match must be exact to the millisecond, so dates that differ in any unrolled
                // field never qualify.
                if (calendar.getTime().getTime() == d2.getTime()) {
                    f = ROLL_FIELDS[i];
                    b = Boolean.TRUE;
                    break;
                }
                calendar.setTime(d1);
                calendar.roll(ROLL_FIELDS[i], false);
                if (calendar.getTime().getTime() == d2.getTime()) {
                    f = ROLL_FIELDS[i];
                    b = Boolean.FALSE;
                    break;
                }
            }
            if (f != -1 && b != null) {
                if (Type.getField(t) == -1) {
                    Type.setField(t, f);
                    Type.setUp(t, b.booleanValue());
                }
                else if (Type.getField(t) == f && Type.isUp(t) == b.booleanValue()) {
                    //ok
                }
                else {
                    Type.setFillType(t, FillType.getLoop());
                }
            }
            else {
                Type.setFillType(t, FillType.getLoop());
            }
        }

        private static Calendar cachedCalendar = null;
    }

}
