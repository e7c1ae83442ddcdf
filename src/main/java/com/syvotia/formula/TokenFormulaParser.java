/*
 * Turns formula text into a CellFormula. A nested Tokenizer splits the characters into int token
 * codes; parseTokens maps those to operator, punctuation and operand objects, recursing for
 * function arguments and brace arrays, then marks unary signs and reorders the list into postfix
 * with a shunting-yard pass. Every cell reference met along the way is appended to one list passed
 * down through the parse methods, and that list becomes the formula's reference array. The
 * Tokenizer can put back one character and one token, which lets the parser peek ahead and hand a
 * terminator back to its caller.
 */
package com.syvotia.formula;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

class TokenFormulaParser extends FormulaParser {
    private static Logger LOG = Logger.getLogger(TokenFormulaParser.class.getName());
    /**
     * Starts as the zero char, so a comma ends a function argument until ';' is set.
     */
    private char listSeparator;

    public TokenFormulaParser() {
    }

    public Formula parse(String string) throws ParseException {
        return parse(string, false);
    }

    /**
     * Null text throws NullPointerException. In lenient mode any ParseException yields a
     * CellFormula that keeps the text but has a null operand and null references, instead of being
     * thrown.
     */
    public Formula parse(String string, boolean lenient) throws ParseException {
        if (string == null) {
            throw new NullPointerException("string cannot be null");
        }
        try {
            Reader r = new StringReader(string);
            Tokenizer t = new Tokenizer(r);
            List refList = new LinkedList();
            Operand postfixFormula = parseTokens(t, refList);
            // parseTokens stops at a separator, an unmatched ')' or the end and puts that token
            // back, so reading it again here rejects input such as "1,2" or "1)" at top level.
            if (!atEnd(t)) {
                throw new ParseException("unexpected token after formula", 0);
            }
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(new StringBuffer().append("postfix:").append(postfixFormula).toString());
            }
            // References are in the order the parser met them, repeats included.
            CellReference[] refs = (CellReference[]) refList.toArray(new CellReference[refList.size()]);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(new StringBuffer().append("cell references=").append(refList).toString());
            }
            return new CellFormula(string, postfixFormula, refs);
        } catch (ParseException pe) {
            if (lenient) {
                return new CellFormula(string, null, null);
            }
            throw pe;
        }
    }

    /**
     * Consumes one token; an IOException from the reader becomes a ParseException with no message
     * at offset 0.
     */
    private static boolean atEnd(Tokenizer t) throws ParseException {
        try {
            return t.nextToken() == Tokenizer.EOF;
        } catch (IOException e) {
            throw new ParseException(null, 0);
        }
    }

    /**
     * Shunting-yard pass: operands go straight to the output, and operators wait on a stack. An
     * operator already on the stack is emitted first when its precedence value is at most the
     * incoming one's, or strictly lower when the incoming one is right-associative, so a lower
     * value binds tighter. If MULTIPLY has a lower value than ADD, 1+2*3 becomes 1 2 3 * +.
     */
    private List toPostfix(List items) throws ParseException {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(new StringBuffer().append("tokens=").append(items).toString());
        }
        List result = new LinkedList();
        Stack stack = new Stack();
        for (Object o : items) {
            if (!(o instanceof Operand)){
                if (o instanceof Operator) {
                    Operator thisOper = (Operator) o;
                    while (!stack.empty() && stack.peek() instanceof Operator) {
                        Operator stackOper = (Operator) stack.peek();
                        if (thisOper.isRightAssociative()) {
                            if (thisOper.getPrecedence() > stackOper.getPrecedence()) {
                                stack.pop();
                                result.add(stackOper);
                            } else {
                                break;
                            }
                        } else {
                            if (thisOper.getPrecedence() >= stackOper.getPrecedence()) {
                                stack.pop();
                                result.add(stackOper);
                            } else {
                                break;
                            }
                        }
                    }
                    stack.push(o);
                } else if (o instanceof Describable) {
                    if (o == Punctuation.LEFT_PAREN) {
                        stack.push(o);
                    } else if (o == Punctuation.RIGHT_PAREN) {
                        // Emits everything above the matching '(' and then drops the '(', so the
                        // postfix list holds no parentheses.
                        while (!stack.empty() &&
                               stack.peek() != Punctuation.LEFT_PAREN)
                        {
                            result.add(stack.pop());
                        }
                        if (stack.empty())
                            throw new ParseException("mismatch ( for the )", 0);
                        if (stack.peek() == Punctuation.LEFT_PAREN) {
                            stack.pop();
                        }
                    }
                }
            } else {
                result.add(o);
            }
        }
        // A '(' still on the stack here was never closed; other leftovers come out top first.
        while (!stack.empty()) {
            if (stack.peek() == Punctuation.LEFT_PAREN)
                throw new ParseException("mismatch ) for the (", 0);
            result.add(stack.pop());
        }
        return result;
    }

    /**
     * Collects tokens up to a list separator, the end, or a ')' that closes nothing opened in this
     * call, and puts that terminator back for the caller. Returns a PostfixFormula over the
     * postfix order, keeping the infix list, with its unary signs already marked, for display.
     */
    private Operand parseTokens(Tokenizer t, List refs) throws ParseException {
        int eofToken = (listSeparator == ';' ? Tokenizer.SEMICOLON : Tokenizer.COMMA);
        int token;
        List tokens = new LinkedList();
        try {
            // Counters are local, so each nested call for a function argument tracks only its own
            // parentheses; for "(1+2)" the ')' is kept because one '(' is still open.
            int openParens = 0;
            int closeParens = 0;
            while (true) {
                token = t.nextToken();
                if (token == eofToken || token == Tokenizer.EOF ||
                    (token == Tokenizer.RIGHT_PAREN && openParens == closeParens))
                {
                    break;
                }
                // Captured now because the name and array helpers read further tokens and can
                // change t.text.
                String text = t.text;
                switch (token) {
                    case Tokenizer.PLUS:
                        tokens.add(CellOperator.ADD);
                        break;
                    case Tokenizer.MINUS:
                        tokens.add(CellOperator.SUBTRACT);
                        break;
                    case Tokenizer.MULTIPLY_TOKEN:
                        tokens.add(CellOperator.MULTIPLY);
                        break;
                    case Tokenizer.DIVIDE_TOKEN:
                        tokens.add(CellOperator.DIVIDE);
                        break;
                    case Tokenizer.EQUAL_TOKEN:
                        tokens.add(CellOperator.EQUAL);
                        break;
                    case Tokenizer.GREATER_EQUAL_TOKEN:
                        tokens.add(CellOperator.GREATER_EQUAL);
                        break;
                    case Tokenizer.GREATER_THAN_TOKEN:
                        tokens.add(CellOperator.GREATER_THAN);
                        break;
                    case Tokenizer.LESS_EQUAL_TOKEN:
                        tokens.add(CellOperator.LESS_EQUAL);
                        break;
                    case Tokenizer.LESS_THAN_TOKEN:
                        tokens.add(CellOperator.LESS_THAN);
                        break;
                    case Tokenizer.NOT_EQUAL_TOKEN:
                        tokens.add(CellOperator.NOT_EQUAL);
                        break;
                    case Tokenizer.PERCENT_TOKEN:
                        tokens.add(CellOperator.PERCENT);
                        break;
                    case Tokenizer.AMPERSAND:
                        tokens.add(CellOperator.CONCAT);
                        break;
                    case Tokenizer.SPACE:
                        break;
                    case Tokenizer.LEFT_PAREN:
                        tokens.add(Punctuation.LEFT_PAREN);
                        openParens++;
                        break;
                    case Tokenizer.RIGHT_PAREN:
                        tokens.add(Punctuation.RIGHT_PAREN);
                        closeParens++;
                        break;
                    case Tokenizer.LEFT_BRACE:
                        // A brace array is read through its closing '}' and becomes one operand.
                        tokens.add(parseArray(t, refs));
                        break;
                    case Tokenizer.NUMBER:
                        tokens.add(parseNumber(text));
                        break;
                    case Tokenizer.IDENTIFIER:
                        // A name becomes a function call or a cell reference, depending on the
                        // token after it.
                        tokens.add(parseNameOperand(t, text, refs));
                        break;
                    case Tokenizer.STRING:
                        tokens.add(parseText(text));
                        break;
                    default:
                        throw new ParseException(new StringBuffer()
                            .append("Unknown Token:").append(token).toString(), 0);
                }
            }
            // Puts the terminator back for atEnd or parseFunctionCall to read.
            t.unread();
            // Runs on the infix list, where each sign's left neighbour is still known, before
            // toPostfix reorders it.
            markUnaryOperators(tokens);
            List postfix = toPostfix(tokens);
            return new PostfixFormula(postfix, tokens);
        } catch (IOException e) {
            throw new ParseException(null, 0);
        }
    }

    /**
     * Identifier text may end in spaces, since the Tokenizer takes spaces into names; trimming
     * makes "SUM (" a call to SUM and "A1 " the reference A1. Only a '(' right after the name
     * makes a call, and the name is upper-cased before the lookup.
     */
    private Operand parseNameOperand(Tokenizer t, String text, List refs)
    throws ParseException, IOException {
        text = text.trim();
        int peekToken = t.nextToken();
        if (peekToken == Tokenizer.LEFT_PAREN) {
            String functionName = text.toUpperCase();

            Function function = FormulaFactory.getDefault().getFunction(functionName);
            Operand functionOperand = parseFunctionCall(t, functionName, function, refs);
            return functionOperand;
        } else {
            t.unread();
            return parseReference(text, refs);
        }
    }

    /**
     * The '(' already read by parseNameOperand is put back and serves as the first delimiter:
     * every token other than ')' or the end starts one more parseTokens call, which stops at the
     * next separator or closing ')' and puts it back. "SUM(1,2)" yields arguments 1 and 2, and
     * "F()" yields one argument whose token list is empty.
     */
    private Operand parseFunctionCall(Tokenizer t, String functionName,
            Function function, List refs) throws ParseException, IOException {
        int eofToken = (listSeparator == ';') ? Tokenizer.SEMICOLON : Tokenizer.COMMA;
        int token;
        List args = new LinkedList();
        t.unread();

        Operand arg = null;
        while (true) {
            token = t.nextToken();
            if (token == Tokenizer.RIGHT_PAREN || token == Tokenizer.EOF) {
                break;
            }
            if (token == eofToken) {
                args.add(parseTokens(t, refs));
            } else {
                args.add(parseTokens(t, refs));
            }
        }
        // Input that ends before the closing ')' is rejected with the function's name.
        if (token == Tokenizer.EOF) {
            throw new ParseException("missing ) for function " + functionName, 0);
        }
        return new FunctionOperand(functionName, function, args);
    }

    /**
     * Reads items up to the matching '}': ';' starts a new row, ',' and spaces are skipped, and a
     * '-' must be followed directly by a number. These two separators are fixed and do not follow
     * listSeparator. "{1,2;3}" gives rows [1,2] and [3]; end of input before '}' arrives as token
     * -1 and is rejected by the default branch.
     */
    private Operand parseArray(Tokenizer t, List refs)
    throws ParseException, IOException {
        int token;
        List elements = new ArrayList();
        List row = new ArrayList();
        elements.add(row);

        while ((token = t.nextToken()) != Tokenizer.RIGHT_BRACE) {
            String text = t.text;

            Operand operand = null;
            switch(token) {
                case Tokenizer.MINUS:
                    operand = parseNegation(t);
                    row.add(operand);
                    break;
                case Tokenizer.SPACE:
                    //nothing
                    break;
                case Tokenizer.LEFT_BRACE:
                    operand = parseArray(t, refs);
                    row.add(operand);
                    break;
                case Tokenizer.COMMA:
                    break;
                case Tokenizer.SEMICOLON:
                    row = new ArrayList();
                    elements.add(row);
                    break;
                case Tokenizer.NUMBER:
                    operand = parseNumber(text);
                    row.add(operand);
                    break;
                case Tokenizer.IDENTIFIER:
                    operand = parseNameOperand(t, text, refs);
                    row.add(operand);
                    break;
                case Tokenizer.STRING:
                    operand = parseText(text);
                    row.add(operand);
                    break;
                default:
                    throw new ParseException(new StringBuffer()
                        .append("Array error token: ").append(token).toString(), 0);
            }
        }

        ArrayLiteral array = new ArrayLiteral((List[]) elements
            .toArray(new List[elements.size()]));
        return new ArrayOperand(array);
    }

    /**
     * Only a NUMBER token directly after the sign is accepted, so "{- 2}" fails on the SPACE token
     * while "{-2}" gives the number -2.
     */
    private Operand parseNegation(Tokenizer t) throws ParseException, IOException {
        int token = t.nextToken();
        if (token != Tokenizer.NUMBER) {
            throw new ParseException("not a number", 0);
        }
        return parseNumber(new StringBuffer().append("-").append(t.text).toString());
    }

    /**
     * The quoted text without its quotes becomes a plain value operand.
     */
    private Operand parseText(String string) throws ParseException, IOException {
        return new BaseOperand(string);
    }

    /**
     * Double.valueOf checks that the text is a number at all; Integer.valueOf then wins when the
     * text is a whole number that fits an int. "7" gives Integer 7, "2.5" and "3000000000" give
     * Double values, and "1.2.3" fails with a ParseException.
     */
    private Operand parseNumber(String string) throws ParseException, IOException {
        Number number = null;
        try {
            Double result = Double.valueOf(string);
            try {
                number = Integer.valueOf(string);
            } catch (NumberFormatException e) {
                number = result;
            }
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe.getMessage(), 0);
        }
        return new BaseOperand(number);
    }

    /**
     * Each reference is appended to the shared list, so "A1+A1" adds two entries.
     */
    private Operand parseReference(String text, List refs) throws ParseException, IOException {
        CellReference ref = new CellReference(text);
        refs.add(ref);
        return new ReferenceOperand(ref);
    }

    /**
     * Marks '+' or '-' as unary unless the token to its left is an operand, ')' or '%'. So "-1", "2*-3"
     * and "(-4)" are unary, while "a-1" stays binary.
     */
    private void markUnaryOperators(List items) {
        ListIterator iter = items.listIterator();
        while (iter.hasNext()) {
            Object left = null;
            // Stepping back and forward again reads the left neighbour without moving the cursor,
            // so the next() below returns the current item; for the first item left stays null.
            if (iter.hasPrevious()) {
                left = iter.previous();
                iter.next();
            }
            Object o = iter.next();

            if (o == CellOperator.ADD || o == CellOperator.SUBTRACT) {
                boolean unary = true;
                if (LOG.isLoggable(Level.FINE))
                    LOG.fine(new StringBuffer().append("left:").append(left).toString());
                if (left instanceof Operand || left == Punctuation.RIGHT_PAREN || left == CellOperator.PERCENT) {
                    unary = false;
                }
                if (unary) {
                    if (o == CellOperator.ADD) {
                        // set replaces the item last returned by next, which is the current sign.
                        iter.set(CellOperator.PLUS);
                    } else if (o == CellOperator.SUBTRACT) {
                        iter.set(CellOperator.MINUS);
                    }
                }
            }
        }
    }

    public char getListSeparator() {
        return listSeparator;
    }

    /**
     * Only ';' changes parsing; any other value makes ',' end function arguments.
     */
    public void setListSeparator(char listSeparator) {
        this.listSeparator = listSeparator;
    }

    /**
     * Splits characters from the reader into int token codes, leaving the spelling of names,
     * numbers and strings in text. It holds back at most one character read past a token in
     * pushedChar, and can replay the last token through unread.
     */
    static class Tokenizer {
        /**
         * Integer.MAX_VALUE marks that no character is held back; a held-back negative value means
         * the reader already hit its end.
         */
        private static final int NO_PUSHBACK = 2147483647;
        public static final int EOF = -1;
        private static final int UNSET = -4;
        private static final int UNKNOWN = -5;
        private static final int PLUS = 0;
        private static final int MINUS = 1;
        private static final int MULTIPLY_TOKEN = 2;
        private static final int DIVIDE_TOKEN = 3;
        private static final int EQUAL_TOKEN = 4;
        private static final int GREATER_EQUAL_TOKEN = 5;
        private static final int GREATER_THAN_TOKEN = 6;
        private static final int LESS_EQUAL_TOKEN = 7;
        private static final int LESS_THAN_TOKEN = 8;
        private static final int NOT_EQUAL_TOKEN = 9;
        private static final int PERCENT_TOKEN = 10;
        private static final int AMPERSAND = 11;
        private static final int COLON = 12;
        private static final int SPACE = 13;
        private static final int LEFT_PAREN = 14;
        private static final int RIGHT_PAREN = 15;
        private static final int LEFT_BRACE = 16;
        private static final int RIGHT_BRACE = 17;
        private static final int COMMA = 18;
        private static final int SEMICOLON = 19;
        private static final int NUMBER = 20;
        private static final int IDENTIFIER = 21;
        private static final int STRING = 22;
        private int pushedChar;
        private Reader reader;
        private boolean hasPending;
        private int token;
        private boolean ended;
        private String text;

        public Tokenizer(Reader reader) {
            ended = false;
            pushedChar = NO_PUSHBACK;
            this.reader = reader;
        }

        /**
         * Makes the next nextToken return the value in the token field again; only one token is
         * held.
         */
        public void unread() {
            if (token != UNSET) {
                hasPending = true;
            }
        }

        private int readChar() throws IOException {
            return reader.read();
        }

        public int nextToken() throws IOException {
            if (hasPending) {
                hasPending = false;
                return token;
            }
            int ch = pushedChar;
            // check to see if we have a pushed character
            // only need to read one as we unread only one
            if (ch < 0) {
                // The previous scan stopped at the end of input, so EOF is returned without
                // reading again.
                return token = EOF;
            }
            if (ch == NO_PUSHBACK) {
                ch = readChar();
                if (ch < 0) {
                    return token = EOF;
                }
            }
            // Cleared so that operator tokens do not carry the spelling of an earlier name or
            // number.
            text = null;
            token = ch;
            pushedChar = NO_PUSHBACK;

            // space is a special case as it folds adjacent spaces into one
            if (ch == ' ') {
                // A run of spaces folds into one SPACE token: "1   +2" reads as NUMBER, SPACE,
                // PLUS, NUMBER.
                while ((ch = readChar()) == ' ')
                    ;
                pushedChar = ch;
                return token = SPACE;
            }

            // quoted strings
            if (ch == '"') {
                // Takes every character up to the next quote, with no escapes; an unclosed string
                // runs to the end of input.
                StringBuffer sb = new StringBuffer();
                while ((ch = readChar()) != '"' && ch != EOF) {
                    sb.append((char)ch);
                }
                text = sb.toString();
                if (ch == '"') {
                    pushedChar = NO_PUSHBACK;
                }
                return STRING;
            }

            // A name starts with a letter or '$' and may go on with letters, digits, '!', '$',
            // '.', '[', ']', ':' and spaces, and '-' only between brackets, so "Sheet1!$A$1:B2" is
            // one token. At end of input -1 casts to the char U+FFFF, which is neither letter nor
            // digit, so the loop stops and -1 is held back.
            if (Character.isLetter((char)ch) || ch == '$') {
                StringBuffer sb = new StringBuffer();
                sb.append((char)ch);
                boolean withinBrackets = false;
                while ((ch = readChar()) == '!' || ch == '$' || ch == '.' ||
                       ch == '[' || ch == ']' || ch == ':' || ch == ' ' ||
                       (withinBrackets && ch == '-') ||
                       Character.isLetter((char)ch) || Character.isDigit((char)ch))
                {
                    if (ch == '[') {
                        withinBrackets = true;
                    }
                    if (ch == ']') {
                        withinBrackets = false;
                    }
                    sb.append((char)ch);
                }
                text = sb.toString();
                pushedChar = ch;
                return token = IDENTIFIER;
            }
            if (Character.isDigit((char)ch)) {
                StringBuffer sb = new StringBuffer();
                // For an ASCII digit, ch - '0' is its value, and appending that int writes the
                // same digit back.
                sb.append(ch - '0');
                boolean inExponent = false;
                while (true) {
                    ch = readChar();
                    if (Character.isDigit((char)ch)) {
                        sb.append(ch - '0');
                    } else if (ch == '.') {
                        sb.append((char)ch);
                    } else if (ch == 'E' || ch == 'e') {
                        // A sign is taken only right after 'e' or 'E', so "1.5e-3" stays one
                        // number while in "2-3" the '-' ends it.
                        inExponent = true;
                        sb.append((char)ch);
                    } else if (inExponent && (ch == '+' || ch == '-')) {
                        sb.append((char)ch);
                        inExponent = false;
                    } else {
                        text = sb.toString();
                        pushedChar = ch;
                        return NUMBER;
                    }
                }
            } else {
                switch (ch) {
                    case '+':
                        return token = PLUS;
                    case '-':
                        return token = MINUS;
                    case '*':
                        return token = MULTIPLY_TOKEN;
                    case '/':
                        return token = DIVIDE_TOKEN;
                    case '%':
                        return token = PERCENT_TOKEN;
                    case '&':
                        return token = AMPERSAND;
                    // A ':' outside a name becomes COLON, which parseTokens has no case for and
                    // rejects.
                    case ':':
                        return token = COLON;
                    case '=':
                        return token = EQUAL_TOKEN;
                    case '>':
                        // > or >=
                        if ((ch = readChar()) == '=') {
                            return token = GREATER_EQUAL_TOKEN;
                        }
                        // Any character other than '=' is held back for the next token.
                        pushedChar = ch;
                        return token = GREATER_THAN_TOKEN;
                    case '<':
                        // <, <=, <>
                        if ((ch = readChar()) == '>') {
                            return token = NOT_EQUAL_TOKEN;
                        } else if (ch == '=') {
                            return token = LESS_EQUAL_TOKEN;
                        }
                        // "<>" and "<=" are two-character tokens; otherwise the peeked character
                        // is held back here.
                        pushedChar = ch;
                        return token = LESS_THAN_TOKEN;
                    case '(':
                        return token = LEFT_PAREN;
                    case ')':
                        return token = RIGHT_PAREN;
                    case '{':
                        return token = LEFT_BRACE;
                    case '}':
                        return token = RIGHT_BRACE;
                    case ',':
                        return token = COMMA;
                    case ';':
                        return token = SEMICOLON;
                }
                // Other characters, such as a '.' that starts ".5", give UNKNOWN, which
                // parseTokens rejects as "Unknown Token:-5".
                return token = UNKNOWN;
            }
        }
    }
}
