/*
 * Evaluates a boolean condition string against an optional LData of parameters: terms such as
 * "${age}.ge.20", joined by & or | (doubled forms accepted) and grouped with parentheses.
 * stethoscope drives the work: Sever cuts the text into terms and operator tokens, InfixNotation
 * reorders them into postfix with & and | at one precedence, left to right, and a stack evaluates
 * the postfix by calling reckon on each term. Intermediate results go back on the stack as the
 * strings "true" and "false", which reckon recognises before parsing, so a term and a computed
 * result are handled alike. Malformed input surfaces as DevonException code FRM_QRY_013.
 */
package raltevan.persistent.query;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class LDynamicCondition
{
     /**
      * Characters that end a term in Sever; each one becomes a token of its own.
      */
     private final char tokenApplicants[] = { '(', ')', '^', '|', '&' };
     private final int tokenSize          = tokenApplicants.length;
    private final String expression;
    /**
     * Source of values for ${name} references in terms; null when built with the one-argument
     * constructor, and then any term with a $ on either side evaluates to false.
     */
    private final LData   paramData;
    
    public LDynamicCondition(String expression, LData param)
    {
        this.expression = expression;
        this.paramData = param;
    }
    
    public LDynamicCondition(String expression)
    {
        this.expression = expression;
        this.paramData = null;
    }
    
    private boolean isToken(char character)
    {
        for(int inx = 0; inx < tokenSize; inx++)
        {
            if(character == tokenApplicants[inx])
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Evaluates one term: either a unary form left.cond (empty, notempty, null, notnull, none,
     * notnone) or a binary form left.xx.right, where xx is exactly two letters (eq, ne, ge, le,
     * gt, lt). Any exception while splitting, looking up or parsing is wrapped as FRM_QRY_013
     * naming the whole expression, for example a term without a '.' or a non-numeric side of ge,
     * le, gt or lt. An unrecognised condition leaves the result false.
     */
    private boolean reckon(String term) throws DevonException
    {
        boolean flag = false;
        
        try
        {
            // Results pushed back by stethoscope arrive here as "true" or "false" and must pass
            // through unchanged.
            if(term.equals("true") || term.equals("false"))
            {
                return term.equals("true");
            }
            
            String lparam;
            String condition;
            String rparam;
            
            // A unary suffix found anywhere after the first character selects the unary split; in
            // both splits the left side ends at the first '.'.
            if(term.toLowerCase().indexOf(".empty") > 0 || term.toLowerCase().indexOf(".null") > 0 ||  
                    term.toLowerCase().indexOf(".notempty") > 0 || term.toLowerCase().indexOf(".notnull") > 0 || 
                    term.toLowerCase().indexOf(".none") > 0 || term.toLowerCase().indexOf(".notnone") > 0)
            {
                lparam = term.substring(0, term.indexOf("."));
                // Everything after the first '.' is the condition, lowercased, so
                // "${name}.NotEmpty" gives "notempty".
                condition = term.substring(term.indexOf(".") + 1, term.length()).toLowerCase();
                rparam = "";
            }
            else
            {
                lparam = term.substring(0, term.indexOf("."));
                // Traced for "${age}.ge.20": the first '.' is at index 6, so lparam is "${age}",
                // the condition is the characters at 7 and 8, "ge", and rparam starts at 10,
                // giving "20" and skipping the second separator.
                condition = term.substring(term.indexOf(".") + 1, term.indexOf(".") + 3).toLowerCase();
                int rparamStartIndex = term.indexOf(".") + 4;
                rparam = term.substring(rparamStartIndex);
            }
            
            if (lparam.indexOf("$") > -1)
            {
                if (paramData == null)
                {
                    return false;
                }
                // Drops the first two characters and the last, so "${age}" looks up the key "age".
                lparam = paramData.getString(lparam.substring(2, lparam.length() - 1));
            }

            if (rparam.indexOf("$") > -1)
            {
                if (paramData == null)
                {
                    return false;
                }
                rparam = paramData.getString(rparam.substring(2, rparam.length() - 1));
            }
                        
            // A null left value satisfies only null and none; if only the right value is null,
            // every condition stays false.
            if(condition.equals("null") && lparam == null)
            {
                flag = true;
            }
            else if(condition.equals("none") && lparam == null)
            {
                flag = true;
            }
            else if(lparam != null && rparam != null)
            {
                if(condition.equals("empty") && lparam.equals(""))
                {
                    flag = true;
                }
                else if(condition.equals("notempty") && !lparam.equals(""))
                {
                    flag = true;
                }
                else if(condition.equals("null") && LNullUtils.isNull(lparam))
                {
                    flag = true;
                }
                else if(condition.equals("notnull") && !LNullUtils.isNull(lparam))
                {
                    flag = true;
                }
                else if(condition.equals("none") && LNullUtils.isNone(lparam))
                {
                    flag = true;
                }
                else if(condition.equals("notnone") && LNullUtils.notNone(lparam))
                {
                    flag = true;
                }
                else if(condition.equals("eq") && lparam.equals(rparam))
                {
                    flag = true;
                }
                else if(condition.equals("ge") && Double.parseDouble(lparam) >= Double.parseDouble(rparam))
                {
                    flag = true;
                }
                else if(condition.equals("le") && Double.parseDouble(lparam) <= Double.parseDouble(rparam))
                {
                    flag = true;
                }
                else if(condition.equals("gt") && Double.parseDouble(lparam) > Double.parseDouble(rparam))
                {
                    flag = true;
                }
                else if(condition.equals("lt") && Double.parseDouble(lparam) < Double.parseDouble(rparam))
                {
                    flag = true;
                }
                else if(condition.equals("ne") && !lparam.equals(rparam))
                {
                    flag = true;
                }
            }
        }
        catch(Exception e)
        {
            LExceptionPitcher.throwDevonException("FRM_QRY_013", new String[] {getExpression()}, getClass(), 
                    "reckon(String str)", e);
        }
        
        return flag;
    }

    /**
     * Runs the three stages in order and returns the truth of the whole expression; for "a.eq.1 &
     * b.eq.2" the postfix is a.eq.1 b.eq.2 &, which leaves a single "true" or "false" for the
     * final reckon, while a lone term goes straight to that final reckon.
     */
    public boolean stethoscope() throws DevonException
    {
        Sever         sever         = new Sever(expression);
        InfixNotation infixNotation = new InfixNotation(sever.getTokens());
        Stack         stack         = new Stack();
        String[]      tokens        = infixNotation.getPostfixNotation();
        int           size          = tokens.length;
        String        value;
        
        for(int inx = 0; inx < size; inx++)
        {
            value = tokens[inx];
            
            if(value.equals("&"))
            {
                // The right operand is popped first; both sides are reckoned before combining, so
                // both are evaluated every time and a failing term raises even when the other side
                // would decide the result.
                boolean right  = reckon((String) stack.pop());
                boolean left   = reckon((String) stack.pop());
                boolean result = left && right;
                stack.push(""+result);
            }
            else if(value.equals("|"))
            {
                boolean right  = reckon((String) stack.pop());
                boolean left   = reckon((String) stack.pop());
                boolean result = left || right;
                stack.push(""+result);
            }
            else
            {
                stack.push(value);
            }
        }
        
        return reckon((String) stack.pop());
    }
    
    private String getExpression()
    {
        return expression;
    }
    
    /**
     * Splits the text into terms and single-character operator tokens. Terms are trimmed, so
     * "a.eq.b & c.eq.d" gives the terms "a.eq.b" and "c.eq.d".
     */
    public class Sever
    {
         private final String[] tokens;
         
        public Sever(String text) throws DevonException
        {
            List         list   = new ArrayList();
            // boildown runs first so "a||b" and "a|b" give the same tokens.
            char[]       chars  = boildown(text).toCharArray();
            int          size   = chars.length;
            StringBuffer strbuf = new StringBuffer();
            
            for(int inx = 0; inx < size; inx++)
            {
                // Each token character closes the current fragment, and blank fragments such as
                // the one between ")" and "&" are dropped, so "(a.eq.1||b.eq.2)" yields "(",
                // "a.eq.1", "|", "b.eq.2", ")".
                if(isToken(chars[inx]))
                {
                    if(strbuf.toString().trim().length() != 0)
                    {
                        list.add(strbuf.toString().trim());
                    }
                    
                    list.add(""+chars[inx]);
                    strbuf = new StringBuffer();
                }
                else
                {
                    strbuf.append(chars[inx]);
                }
            }
            
            if(strbuf.toString().trim().length() != 0)
            {
                list.add(strbuf.toString().trim());
            }
            
            tokens = (String[]) list.toArray(new String[0]);
        }
        
        private String boildown(String text)
        {
            return text.replaceAll("\\|\\|", "\\|").replaceAll("\\&\\&", "\\&");
        }
        
        public String[] getTokens()
        {
            return tokens;
        }
    }
    
 /**
  * Converts Sever's tokens to postfix with one operator stack: terms go straight to the output,
  * "(" waits on the stack, ")" flushes operators down to its "(", and an operator first flushes
  * every operator above the nearest "(". Because & and | flush each other, they share one
  * precedence and group to the left, so "a & b | c" becomes a b & c |.
  */
 public class InfixNotation
 {
     private final String[] tokens;
     
     public InfixNotation(String[] tokens)
     {
         this.tokens = tokens;
     }
     
     /**
      * Also checks the shape: an operator at either end or next to a parenthesis on its operand
      * side, or unequal counts of "(" and ")", is reported as FRM_QRY_013. Traced: "( x.eq.1 |
      * y.eq.2 ) & z.gt.3" gives x.eq.1 y.eq.2 | z.gt.3 &.
      */
     public String[] getPostfixNotation() throws DevonException
     {
         List    list          = new ArrayList();
         int     size          = tokens.length;
         String  token;
         int     left          = 0;
         int     right         = 0;
         Stack   stack         = new Stack();
         String  value;
         
         for(int inx = 0; inx < size; inx++)
         {
             token = tokens[inx];
             
             if(token.equals("("))
             {
                 stack.push(token);
                 left++;
             }
             else if(token.equals(")"))
             {
                 right++;
                 while(stack.size() > 0)
                 {
                     value = (String) stack.pop();
                     
                     if(value.equals("("))
                     {
                         // The matching "(" is discarded, so parentheses never reach the output.
                         break;
                     }
                     else
                     {
                         list.add(value);
                     }
                 }
             }
             else if(token.equals("&") || token.equals("|"))
             {
                 // Outside the first and the last positions, an operator right after "(" or
                 // right before ")" lacks an operand on that side.
                 if((inx < (size - 1)) && (inx > 0) && (tokens[inx - 1].equals("(") || tokens[inx + 1].equals(")")))
                 {
                     LExceptionPitcher.throwDevonException("FRM_QRY_013", new String[] {getExpression()}, getClass(), 
                                                           "getPostfixNotation()");
                 }
                 else if(inx == 0 || inx == (size - 1))
                 {
                     LExceptionPitcher.throwDevonException("FRM_QRY_013", new String[] {getExpression()}, getClass(), 
                                                           "getPostfixNotation()");
                 }
                 
                 while(stack.size() > 0)
                 {
                     value = (String) stack.pop();
                     
                     if(value.equals("("))
                     {
                         // The "(" goes back on the stack because it still bounds an open group.
                         stack.push(value);
                         break;
                     }
                     else
                     {
                         list.add(value);
                     }
                 }
                 
                 stack.push(token);
             }
             else
             {
                 list.add(token);
             }
         }
         
         // Counts are compared only after the scan, so an imbalance is caught here and not at the
         // offending parenthesis.
         if(left != right)
         {
             LExceptionPitcher.throwDevonException("FRM_QRY_013", new String[] {getExpression()}, getClass(), 
                     "getPostfixNotation()");
         }
         
         // Operators left outside any group are emitted last, most recently pushed first.
         while(stack.size() > 0)
         {
             list.add(stack.pop());
         }
         
         return (String[]) list.toArray(new String[0]);
     }
 }
}
