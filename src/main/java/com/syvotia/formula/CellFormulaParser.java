/*
 * Parses spreadsheet-style formula text into a CellFormula holding an expression and the cell
 * references it uses. Tokenizer turns characters into integer token codes, with one character of
 * lookahead and one token of pushback. getExpression collects tokens until an argument separator,
 * the end of input or an unmatched ')', and turns them into operand and operator objects. A word
 * followed by '(' becomes a function call whose arguments are parsed by recursive getExpression
 * calls, other words become cell references, and '{' starts an array literal. Each expression then
 * goes through fixUnary and the shunting-yard convertPostfix, and every reference found anywhere
 * is appended to one shared list.
 */
package com.syvotia.formula;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

class CellFormulaParser extends FormulaParser {

    private static Logger log = Logger.getLogger(CellFormulaParser.class.getName());

    public CellFormulaParser() {
    }

    public Formula parse(String formula) throws ParseException {
        return parse(formula, false);
    }

    /**
     * After the top-level expression the next token must be the end of input. With a comma
     * separator, "1,2" stops at the comma, which is read back here as code 18 and rejected as
     * "unexpected token:18". "1)" fails the same way with code 15, because a ')' with no open '('
     * ends the expression.
     */
    public Formula parse(String formula, boolean allowErrorFormula) throws ParseException {
        if (formula == null) {
            throw new NullPointerException("string cannot be null");
        }

        try {
            Reader r = new StringReader(formula);
            Tokenizer tk = new Tokenizer(r);
            // Shared with every nested getExpression, getWord and getArray call, so it gains one
            // new CellReference per reference occurrence, repeats included, in source order.
            List refs = new LinkedList();
            Operand expr = getExpression(tk, refs);
            int rest;
            try {
                rest = tk.nextToken();
            } catch (IOException e) {
                throw new ParseException(null, 0);
            }
            if (rest != Tokenizer.TT_EOF) {
                throw new ParseException("unexpected token:" + rest, 0);
            }
            if (log.isLoggable(Level.FINE))
                log.fine("postfix:" + expr);
            CellReference[] vars = (CellReference[]) refs.toArray(new CellReference[refs.size()]);
            if (log.isLoggable(Level.FINE))
                log.fine("cell references=" + refs);
            CellFormula out = new CellFormula(formula, expr, vars);
            return out;
        } catch (ParseException ex) {
            if (allowErrorFormula) {
                CellFormula out = new CellFormula(formula, null, new CellReference[0]);
                return out;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Shunting-yard conversion. Stacked operators move to the output while the new operator's
     * precedence value is >= theirs, or > for right-associative operators. So a smaller precedence
     * value binds tighter.
     */
    private List convertPostfix(List tokens) throws ParseException {
        if (log.isLoggable(Level.FINE))
            log.fine("tokens=" + tokens);
        List postfix = new LinkedList();
        Stack operators = new Stack();

        for (Iterator iter = tokens.iterator(); iter.hasNext();) {
            Object object = iter.next();
            if (object instanceof Operand) {
                postfix.add(object);
            } else if (object instanceof Operator) {
                Operator o1 = (Operator) object;
                // Stops at '(' as well as at an empty stack, because '(' reaches the stack only
                // through the Token branch and so is never an Operator.
                while (!operators.empty() && (operators.peek() instanceof Operator)) {
                    Operator o2 = (Operator) operators.peek();
                    // For a right-associative operator an equal precedence value does not pop, so
                    // a chain of that operator groups from the right.
                    if (o1.isRightAssociative()) {
                        if (o1.getPrecedence() > o2.getPrecedence()) {
                            operators.pop();
                            postfix.add(o2);
                        } else break;
                    } else {
                        // For left-associative operators of equal precedence, as in 1-2-3, this
                        // test pops the first '-' before the second is pushed, giving 1 2 - 3 -.
                        if (o1.getPrecedence() >= o2.getPrecedence()) {
                            operators.pop();
                            postfix.add(o2);
                        } else break;
                    }
                }
                operators.push(o1);
            } else if (object instanceof Token) {
                Token token = (Token) object;
                if (token == CellToken.LEFT_PARENTHESES) {
                    operators.push(object);
                } else if (token == CellToken.RIGHT_PARENTHESES) {
                    // Everything above the matching '(' goes to the output; the '(' itself is
                    // discarded and never reaches the postfix list.
                    while (!operators.empty() && operators.peek() != CellToken.LEFT_PARENTHESES) {
                        postfix.add(operators.pop());
                    }
                    if (operators.empty()) {
                        throw new ParseException("mismatch ( for the )", 0);
                    } else {
                        if (operators.peek() == CellToken.LEFT_PARENTHESES) {
                            operators.pop();
                        }
                    }
                }
            }
        }
        // A '(' still on the stack at the end was never closed: "(1+2" ends at the end of input
        // with '(' at the bottom and fails here.
        while (!operators.empty()) {
            if (operators.peek() == CellToken.LEFT_PARENTHESES) {
                throw new ParseException("mismatch ) for the (", 0);
            }
            postfix.add(operators.pop());
        }
        return postfix;
    }

    private Operand getExpression(Tokenizer tk, List refs) throws ParseException {

        // Only ';' switches the argument separator to TT_SEPARATOR; any other setting, including
        // the '\0' of a new parser, makes ',' the separator.
        int separator = (argumentSeparatorChar == ';') ? Tokenizer.TT_SEPARATOR : Tokenizer.TT_COMMA;
        List tokens = new LinkedList();
        try {
            // The counts are local to this call, so each function argument tracks only its own
            // parentheses. A ')' ends the expression only when it would close more than this call
            // opened; this is how an argument parse stops at its function's closing ')', while in
            // SUM((1)) the inner pair stays in the argument.
            int leftParenthese = 0, rightParenthese = 0;
            int token = tk.nextToken();
            while (token != separator && token != Tokenizer.TT_EOF && !(token == Tokenizer.TT_RIGHT_PARENTHESES && leftParenthese == rightParenthese)) {
                String sval = tk.sval;
                switch (token) {
                    case Tokenizer.TT_ADD:
                        tokens.add(CellOperator.ADD);
                        break;
                    case Tokenizer.TT_CONCAT:
                        tokens.add(CellOperator.CONCAT);
                        break;
                    case Tokenizer.TT_DIVIDE:
                        tokens.add(CellOperator.DIVIDE);
                        break;
                    case Tokenizer.TT_EQUAL:
                        tokens.add(CellOperator.EQUAL);
                        break;
                    case Tokenizer.TT_GREATER_EQUAL:
                        tokens.add(CellOperator.GREATER_EQUAL);
                        break;
                    case Tokenizer.TT_GREATER_THAN:
                        tokens.add(CellOperator.GREATER_THAN);
                        break;
                    case Tokenizer.TT_LESS_EQUAL:
                        tokens.add(CellOperator.LESS_EQUAL);
                        break;
                    case Tokenizer.TT_LESS_THAN:
                        tokens.add(CellOperator.LESS_THAN);
                        break;
                    case Tokenizer.TT_MULTIPLY:
                        tokens.add(CellOperator.MULTIPLY);
                        break;
                    case Tokenizer.TT_NOT_EQUAL:
                        tokens.add(CellOperator.NOT_EQUAL);
                        break;
                    case Tokenizer.TT_PERCENT:
                        tokens.add(CellOperator.PERCENT);
                        break;
                    case Tokenizer.TT_SUBTRACT:
                        tokens.add(CellOperator.SUBTRACT);
                        break;
                    case Tokenizer.TT_NUMBER:
                        tokens.add(getNumber(sval));
                        break;
                    case Tokenizer.TT_STRING:
                        tokens.add(getString(sval));
                        break;
                    // Spaces are dropped here, so fixUnary and convertPostfix never see them.
                    case Tokenizer.TT_SPACE:
                        break;
                    case Tokenizer.TT_WORD:
                        tokens.add(getWord(tk, sval, refs));
                        break;
                    case Tokenizer.TT_LEFT_PARENTHESES:
                        tokens.add(CellToken.LEFT_PARENTHESES);
                        leftParenthese++;
                        break;
                    case Tokenizer.TT_RIGHT_PARENTHESES:
                        tokens.add(CellToken.RIGHT_PARENTHESES);
                        rightParenthese++;
                        break;
                    case Tokenizer.TT_LEFT_ARRAY:
                        tokens.add(getArray(tk, refs));
                        break;
                    // Reached by ':' outside a word, by '}' outside an array, by unknown
                    // characters and by the separator that is not active: with ',' active, ';'
                    // fails as "Unknown Token:19".
                    default:
                        throw new ParseException("Unknown Token:" + token, 0);
                }
                token = tk.nextToken();
            }
            // Hands the stopping token back to the tokenizer for the caller to read: parse expects
            // the end of input, and getFunction expects a separator or ')'.
            tk.pushBack();

            fixUnary(tokens);
            List postfix = convertPostfix(tokens);
            // Stores both the postfix list and the original infix token list.
            ExpressionCellOperand n = new ExpressionCellOperand(postfix, tokens);
            return n;
        } catch (IOException e) {
            throw new ParseException(null, 0);
        }
    }

    /**
     * The tokenizer keeps spaces inside words, so "SUM (" arrives as "SUM " and "A1 + B1" gives
     * "A1 ", and trimming removes them. A word followed by '(' is a function call, looked up in
     * upper case in the default factory rather than in a particular instance; a name with no entry
     * gives null, which is passed on as it is. Otherwise the peeked token is pushed back and the
     * word becomes a reference.
     */
    private Operand getWord(Tokenizer tk, String sval, List refs) throws ParseException, IOException {
        sval = sval.trim();
        int next = tk.nextToken();
        if (next == Tokenizer.TT_LEFT_PARENTHESES) {
            sval = sval.toUpperCase();
            Function f = FormulaFactory.getDefault().getFunction(sval);
            return getFunction(tk, sval, f, refs);
        } else {
            tk.pushBack();
            return getReference(sval, refs);
        }
    }

    /**
     * The '(' consumed by getWord is pushed back and read again to start the loop. Each
     * getExpression call stops before a separator or the closing ')', and the next read consumes
     * it, so "SUM(1,2)" yields two arguments. "NOW()" yields one argument, an empty expression,
     * because getExpression stops at once on the ')'.
     */
    private Operand getFunction(Tokenizer tk, String functionName, Function f, List refs) throws ParseException, IOException {
        int separator = (argumentSeparatorChar == ';') ? Tokenizer.TT_SEPARATOR : Tokenizer.TT_COMMA;
        List args = new LinkedList();
        tk.pushBack();
        int token = tk.nextToken();
        while (token != Tokenizer.TT_RIGHT_PARENTHESES && token != Tokenizer.TT_EOF) {
            Operand expression = null;
            if (token == separator) {
                expression = getExpression(tk, refs);
                args.add(expression);
            } else {
                expression = getExpression(tk, refs);
                args.add(expression);
            }
            token = tk.nextToken();
        }
        // "SUM(1" reaches the end of input inside the argument loop and fails here.
        if (token == Tokenizer.TT_EOF) {
            throw new ParseException("missing ) for function " + functionName, 0);
        }
        return new FunctionCellOperand(functionName, f, args);
    }

    /**
     * Within braces, ',' only moves on to the next element and ';' starts a new row, whatever the
     * argument separator is, so "{1,2;3,4}" becomes rows [1, 2] and [3, 4]. Elements may be
     * numbers, strings, nested arrays, words (references or function calls) or a '-' directly
     * followed by a number. Anything else raises "Array error token", including the end of input
     * before '}', which gives code -1.
     */
    private Operand getArray(Tokenizer tk, List refs) throws ParseException, IOException {
        List all = new ArrayList();
        List row = new ArrayList();
        all.add(row);

        int token = tk.nextToken();
        while (token != Tokenizer.TT_RIGHT_ARRAY) {
            String sval = tk.sval;
            Operand expression = null;
            switch (token) {
                case Tokenizer.TT_COMMA:
                    break;
                case Tokenizer.TT_SEPARATOR:
                    row = new ArrayList();
                    all.add(row);
                    break;

                case Tokenizer.TT_NUMBER:
                    expression = getNumber(sval);
                    row.add(expression);
                    break;
                case Tokenizer.TT_STRING:
                    expression = getString(sval);
                    row.add(expression);
                    break;
                case Tokenizer.TT_SPACE:
                    break;
                case Tokenizer.TT_LEFT_ARRAY:
                    expression = getArray(tk, refs);
                    row.add(expression);
                    break;
                case Tokenizer.TT_SUBTRACT:
                    expression = getNumber(tk);
                    row.add(expression);
                    break;
                case Tokenizer.TT_WORD:
                    expression = getWord(tk, sval, refs);
                    row.add(expression);
                    break;
                default:
                    throw new ParseException("Array error token: " + token, 0);
            }
            token = tk.nextToken();
        }
        CellArray out = new CellArray((List[]) all.toArray(new List[all.size()]));
        ArrayCellOperand a = new ArrayCellOperand(out);
        return a;
    }

    /**
     * Reads the token after a '-' inside an array and negates it by putting '-' before its text,
     * so "-5" becomes Integer -5; any other token, a space included, fails with "not a number".
     */
    private Operand getNumber(Tokenizer tk) throws ParseException, IOException {
        int token = tk.nextToken();
        if (token != Tokenizer.TT_NUMBER) {
            throw new ParseException("not a number", 0);
        }
        return getNumber("-" + tk.sval);
    }

    private Operand getString(String sval) throws ParseException, IOException {
        return new CellOperand(sval);
    }

    /**
     * Double.valueOf checks that the text is a number at all, and Integer.valueOf then narrows it
     * when it can. "42" gives Integer 42, while "4.2", "1e3" and "3000000000" stay Double because
     * Integer.valueOf rejects them. Text the tokenizer accepts but Double cannot parse, such as
     * "1.2.3", becomes a ParseException.
     */
    private Operand getNumber(String sval) throws ParseException, IOException {
        Number n = null;
        try {
            n = Double.valueOf(sval);
            try {
                n = Integer.valueOf(sval);
            } catch (NumberFormatException epp) {
                // not an integer, keep the double value
            }
        } catch (NumberFormatException ex) {
            throw new ParseException(ex.getMessage(), 0);
        }
        return new CellOperand(n);
    }

    /**
     * Each occurrence creates its own CellReference and adds it to refs, so "A1+A1" contributes
     * two entries.
     */
    private Operand getReference(String sval, List refs) throws ParseException, IOException {
        CellReference c = new CellReference(sval);
        refs.add(c);
        ReferenceCellOperand r = new ReferenceCellOperand(c);
        return r;
    }

    /**
     * A '+' or '-' becomes unary PLUS or MINUS unless it follows an operand, ')' or '%'. Spaces are not
     * tokens here. So in "2*-3" and "(-1)" the '-' is unary, while in "2 - 3" it is binary.
     */
    private void fixUnary(List tokens) {
        ListIterator li = tokens.listIterator();
        while (li.hasNext()) {
            // The element before the current one is read by stepping back and then forward again,
            // which leaves the iterator where it was; it is null for the first token.
            Object left = null;
            if (li.hasPrevious()) {
                left = li.previous();
                li.next();
            }
            Object token = li.next();
            if ((token != CellOperator.ADD) && (token != CellOperator.SUBTRACT)) {
                continue;
            }
            boolean unary = true;
            if (log.isLoggable(Level.FINE))
                log.fine("left:" + left);
            // Anything else before the sign makes it unary, including the start of input, another
            // operator or '('. In "A1+-B1" the '+' follows an operand and stays ADD, while the '-'
            // follows ADD and becomes MINUS.
            if ((left instanceof Operand) || (left == CellToken.RIGHT_PARENTHESES) || (left == CellOperator.PERCENT)) {
                unary = false;
            }
            if (unary) {
                if (token == CellOperator.ADD) {
                    li.set(CellOperator.PLUS);
                } else if (token == CellOperator.SUBTRACT) {
                    li.set(CellOperator.MINUS);
                }
            }

        }
    }

    /**
     * Reads characters straight from the Reader. peekc holds one character read too far, pushBack
     * lets the last token be returned once more, and sval carries the text of word, number and
     * string tokens.
     */
    static class Tokenizer {

        /**
         * NEED_CHAR means no lookahead is held and the next call reads a new character; a negative
         * value means the lookahead was the end of input.
         */
        private int peekc = NEED_CHAR;
        private static final int NEED_CHAR = Integer.MAX_VALUE;
        public static final int TT_EOF = -1;
        private static final int TT_NOTHING = -4;
        private static final int TT_UNKNOWN = -5;
        private static final int TT_ADD = 0;
        private static final int TT_SUBTRACT = 1;
        private static final int TT_MULTIPLY = 2;
        private static final int TT_DIVIDE = 3;
        private static final int TT_EQUAL = 4;
        private static final int TT_GREATER_EQUAL = 5;
        private static final int TT_GREATER_THAN = 6;
        private static final int TT_LESS_EQUAL = 7;
        private static final int TT_LESS_THAN = 8;
        private static final int TT_NOT_EQUAL = 9;
        private static final int TT_PERCENT = 10;
        private static final int TT_CONCAT = 11;
        private static final int TT_SEMICOLON = 12;
        private static final int TT_SPACE = 13;
        private static final int TT_LEFT_PARENTHESES = 14;
        private static final int TT_RIGHT_PARENTHESES = 15;
        private static final int TT_LEFT_ARRAY = 16;
        private static final int TT_RIGHT_ARRAY = 17;
        private static final int TT_COMMA = 18;
        private static final int TT_SEPARATOR = 19;
        private static final int TT_NUMBER = 20;
        private static final int TT_WORD = 21;
        private static final int TT_STRING = 22;
        private Reader reader;
        private int ttype;
        private boolean quote = false;
        private String sval;
        private boolean pushedBack;

        public Tokenizer(Reader r) {
            reader = r;
        }

        /**
         * Works one level deep: the next nextToken returns ttype again and clears the flag, and a
         * second pushBack before then changes nothing.
         */
        public void pushBack() {
            if (ttype != TT_NOTHING) {
                pushedBack = true;
            }
        }

        private int read() throws IOException {
            return reader.read();
        }

        public int nextToken() throws IOException {
            if (pushedBack) {
                pushedBack = false;
                return ttype;
            }

            int c = peekc;

            // A stored end of input is returned without reading the Reader again.
            if (c < 0) {
                ttype = TT_EOF;
                return TT_EOF;
            }
            if (c == NEED_CHAR) {
                c = read();
                if (c < 0) {
                    ttype = TT_EOF;
                    return TT_EOF;
                }
            }

            sval = null;
            ttype = c;
            peekc = NEED_CHAR;
            // A run of spaces collapses into one TT_SPACE token, and the first character after the
            // run is kept in peekc.
            if (c == ' ') {
                do {
                    c = read();
                } while (c == ' ');
                peekc = c;
                ttype = TT_SPACE;
                return TT_SPACE;
            }

            // A String
            if (c == '\"') {
                StringBuffer sb = new StringBuffer();
                c = read();
                while ((c != '\"') && (c != -1)) {
                    sb.append((char) c);
                    c = read();
                }
                sval = sb.toString();
                if (c == '\"') {
                    peekc = NEED_CHAR;
                }
                return TT_STRING;
            }

            // A word starts with a letter or '$' and continues over letters, digits, '!', '$',
            // '.', '[', ']', ':' and spaces, with '-' allowed only between '[' and ']'. So
            // "Sheet1!$A$1:B2" is one word, trailing spaces included, and a range becomes one
            // reference.
            if (Character.isLetter((char) c) || (c == '$')) {
                StringBuffer sb = new StringBuffer();
                sb.append((char) c);

                boolean inBrackets = false;
                for (c = read(); (c == '!') || (c == '$') || (c == '.') || (c == '[')
                        || (c == ']') || (c == ':') || (c == ' ') || (inBrackets && (c == '-'
                )) || Character.isLetter((char) c) || Character.isDigit((char) c); c = read()) {

                    if (c == '[') {
                        inBrackets = true;
                    }
                    if (c == ']') {
                        inBrackets = false;
                    }
                    sb.append((char) c);
                }
                sval = sb.toString();
                peekc = c;
                ttype = TT_WORD;
                return TT_WORD;
            }

            // c - '0' is the digit's int value, so appending it writes the same digit. The number
            // continues over digits, '.', 'e' and 'E', with one '+' or '-' allowed right after an
            // exponent letter. "1.5e-3" is one token, while in "2e+3+1" the second '+' ends it. A
            // leading '.' cannot start a number, so ".5" fails as an unknown token.
            if (Character.isDigit((char) c)) {
                StringBuffer sb = new StringBuffer();
                sb.append(c - '0');

                boolean findE = false;

                for (c = read(); Character.isDigit((char) c) || (c == '.') || (c == 'e'
                        ) || (c == 'E') || (findE && ((c == '+') || (c == '-'))); c = read()) {

                    if ((c == 'e') || (c == 'E')) {
                        findE = true;
                    } else if (findE && ((c == '+') || (c == '-'))) {
                        findE = false;
                    }

                    sb.append((char) c);
                }

                sval = sb.toString();
                peekc = c;
                return TT_NUMBER;
            }

            switch (c) {
                case '+':
                    ttype = TT_ADD;
                    return TT_ADD;
                case '-':
                    ttype = TT_SUBTRACT;
                    return TT_SUBTRACT;
                case '*':
                    ttype = TT_MULTIPLY;
                    return TT_MULTIPLY;
                case '/':
                    ttype = TT_DIVIDE;
                    return TT_DIVIDE;
                case '=':
                    ttype = TT_EQUAL;
                    return TT_EQUAL;
                // Two-character operators need one extra read; when the second character does not
                // belong to the operator, it is kept in peekc for the next call.
                case '>':
                    c = read();
                    if (c == '=') {
                        ttype = TT_GREATER_EQUAL;
                        return TT_GREATER_EQUAL;
                    } else {
                        peekc = c;
                        ttype = TT_GREATER_THAN;
                        return TT_GREATER_THAN;
                    }
                case '<':
                    c = read();
                    if (c == '>') {
                        ttype = TT_NOT_EQUAL;
                        return TT_NOT_EQUAL;
                    } else if (c == '=') {
                        ttype = TT_LESS_EQUAL;
                        return TT_LESS_EQUAL;
                    } else {
                        peekc = c;
                        ttype = TT_LESS_THAN;
                        return TT_LESS_THAN;
                    }
                case '%':
                    ttype = TT_PERCENT;
                    return TT_PERCENT;
                case '&':
                    ttype = TT_CONCAT;
                    return TT_CONCAT;
                case '(':
                    ttype = TT_LEFT_PARENTHESES;
                    return TT_LEFT_PARENTHESES;
                case ')':
                    ttype = TT_RIGHT_PARENTHESES;
                    return TT_RIGHT_PARENTHESES;
                // A ':' standing alone gets its own code; inside a word it is part of the word.
                case ':':
                    ttype = TT_SEMICOLON;
                    return TT_SEMICOLON;
                case ';':
                    ttype = TT_SEPARATOR;
                    return TT_SEPARATOR;
                case ',':
                    ttype = TT_COMMA;
                    return TT_COMMA;
                case '{':
                    ttype = TT_LEFT_ARRAY;
                    return TT_LEFT_ARRAY;
                case '}':
                    ttype = TT_RIGHT_ARRAY;
                    return TT_RIGHT_ARRAY;
                // Any other character, '.' or '!' for instance, is reported as TT_UNKNOWN, which
                // getExpression rejects.
                default:
                    ttype = TT_UNKNOWN;
                    return TT_UNKNOWN;
            }
        }
    }

    /**
     * Only whether this is ';' matters to the parser, as getExpression and getFunction show.
     */
    private char argumentSeparatorChar;

    public char getArgumentSeparatorChar() {
        return argumentSeparatorChar;
    }

    public void setArgumentSeparatorChar(char sep) {
        argumentSeparatorChar = sep;
    }
}
