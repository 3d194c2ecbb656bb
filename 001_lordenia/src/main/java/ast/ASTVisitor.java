/*
 * Turns single JavaParser nodes into the semantic model: each handled visit builds one object,
 * such as an Operation, Loop, If, MethodCall or Constructor, from the node's direct children and
 * stores it on the given abstract tree node with setValue. No override calls super, so the visitor
 * never walks into children by itself, and many node kinds produce nothing. Bare-name operands go
 * through resolveNameExpr, which shares one Variable per name through VariableLookup's static
 * methods and records the tree node's id as a use. Literals go through resolveLiteral, and any
 * other operand becomes a DummyAction holding its source text. Because Variables are shared, a
 * type inferred in one visit is visible to later visits.
 */
package ast;

import com.github.javaparser.ast.ArrayCreationLevel;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.AnnotationMemberDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.InitializerDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.ReceiverParameter;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.BlockComment;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.comments.LineComment;
import com.github.javaparser.ast.expr.ArrayAccessExpr;
import com.github.javaparser.ast.expr.ArrayCreationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.CharLiteralExpr;
import com.github.javaparser.ast.expr.ClassExpr;
import com.github.javaparser.ast.expr.ConditionalExpr;
import com.github.javaparser.ast.expr.DoubleLiteralExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.InstanceOfExpr;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.LambdaExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.MethodReferenceExpr;
import com.github.javaparser.ast.expr.Name;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.NullLiteralExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.SimpleName;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.expr.SuperExpr;
import com.github.javaparser.ast.expr.SwitchExpr;
import com.github.javaparser.ast.expr.ThisExpr;
import com.github.javaparser.ast.expr.TypeExpr;
import com.github.javaparser.ast.expr.UnaryExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.modules.ModuleDeclaration;
import com.github.javaparser.ast.modules.ModuleExportsDirective;
import com.github.javaparser.ast.modules.ModuleOpensDirective;
import com.github.javaparser.ast.modules.ModuleProvidesDirective;
import com.github.javaparser.ast.modules.ModuleRequiresDirective;
import com.github.javaparser.ast.modules.ModuleUsesDirective;
import com.github.javaparser.ast.stmt.AssertStmt;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.BreakStmt;
import com.github.javaparser.ast.stmt.CatchClause;
import com.github.javaparser.ast.stmt.ContinueStmt;
import com.github.javaparser.ast.stmt.DoStmt;
import com.github.javaparser.ast.stmt.EmptyStmt;
import com.github.javaparser.ast.stmt.ExplicitConstructorInvocationStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ForEachStmt;
import com.github.javaparser.ast.stmt.ForStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.LabeledStmt;
import com.github.javaparser.ast.stmt.LocalClassDeclarationStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.SwitchEntry;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.SynchronizedStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.UnparsableStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.IntersectionType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.TypeParameter;
import com.github.javaparser.ast.type.UnionType;
import com.github.javaparser.ast.type.UnknownType;
import com.github.javaparser.ast.type.VarType;
import com.github.javaparser.ast.type.VoidType;
import com.github.javaparser.ast.type.WildcardType;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import lordenia.AbstractTreeNode;
import lordenia.ArrayAccess;
import lordenia.Catch;
import lordenia.ClassCast;
import lordenia.Constructor;
import lordenia.DummyAction;
import lordenia.FieldAccess;
import lordenia.If;
import lordenia.Literal;
import lordenia.Loop;
import lordenia.MethodCall;
import lordenia.Operation;
import lordenia.OperationInstanceOf;
import lordenia.SemanticRepresentation;
import lordenia.Synchronized;
import lordenia.Throw;
import lordenia.Try;
import lordenia.Type;
import lordenia.Variable;
import lordenia.VariableLookup;

/**
 * The second visit argument is the abstract tree node that receives the result through setValue,
 * not a return value. Each handled visit stores at most one value on it, and visits that store
 * nothing leave it untouched.
 */
public class ASTVisitor extends VoidVisitorAdapter<AbstractTreeNode<SemanticRepresentation>> {
    
    /**
     * Temporary Variables for nested calls, held in the order addNestingVariable appended them.
     * Being a LinkedList used as a Queue, they come out first-in, first-out.
     */
    private Queue<SemanticRepresentation> nestedCallQueue;
    
    public ASTVisitor(){
        // The new VariableLookup object is not stored; every later registry access in this class
        // goes through static VariableLookup methods.
        new VariableLookup();
        this.nestedCallQueue = new LinkedList<SemanticRepresentation>();
    }

    @Override
    public void visit(AnnotationDeclaration astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // type declarations are not tracked
    }

    @Override
    public void visit(AnnotationMemberDeclaration astNode, AbstractTreeNode<SemanticRepresentation> node) {
    }

    @Override
    public void visit(ArrayAccessExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // Example: for arr[i], arr is resolved with the hint Array and i with the hint Integer. A
        // hint only takes effect when resolveNameExpr creates the Variable or finds it still typed
        // "?".
        ArrayAccess arrayAccess = new ArrayAccess(astNode);

        // resolving the array name
        if(astNode.getName().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getName().toString(), new Type("Array"), astNode, node);
            arrayAccess.setVar(v);
        }else{
            // A name part that is not a bare name, such as getArr()[0] or a[1][2] whose outer name
            // is itself an access, is kept only as its source text.
            arrayAccess.setVar(new DummyAction(astNode.getName().toString(), true, astNode.getName()));
        }

        // resolving the array index can be literal or namexpr
        if(astNode.getIndex().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getIndex().toString(), new Type("Integer"), astNode, node);
            arrayAccess.setIndex(v);
        }else if(astNode.getIndex().isLiteralExpr()){
            // A constant index such as arr[0] gives an Integer literal with value "0".
            Literal l = this.resolveLiteral(astNode.getIndex());
            arrayAccess.setIndex(l);
        }else{
            // A computed index such as arr[i + 1] becomes a DummyAction with the text "i + 1", so
            // i gets no use recorded here.
            arrayAccess.setIndex(new DummyAction(astNode.getIndex().toString(), true, astNode.getIndex()));
        }
        node.setValue(arrayAccess);
    }

    @Override
    public void visit(ArrayCreationExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // Only the initializer values are recorded as arguments; dimension sizes such as the 5 in
        // new int[5] are not looked at, so that case has an empty argument list.
        Constructor constructor = new Constructor(astNode);
        // Example: new int[]{x, 2} gets class type "int[]" with arguments [Variable x, Literal 2].
        // The element type is kept unboxed here.
        constructor.setClassType(new Type(astNode.getElementType().asString()+"[]"));
        List<SemanticRepresentation> arguments = new ArrayList<SemanticRepresentation>();
        if(astNode.getInitializer().isPresent()){
            for(Expression e: astNode.getInitializer().get().getValues()){
                if(e.isNameExpr()){
                    // assumption -> name expr == variable, not type
                    Variable v = this.resolveNameExpr(e.toString(), null, astNode, node);
                    arguments.add(v);
                }else if(e.isLiteralExpr()){
                    Literal l = this.resolveLiteral(e);
                    arguments.add(l);
                }else{
                    arguments.add(new DummyAction(e.toString(), true, e));
                }
            }
        }
        constructor.setArguments(arguments);
        node.setValue(constructor);
    }

    @Override
    public void visit(ArrayCreationLevel astNode, AbstractTreeNode<SemanticRepresentation> node) {
    }

    @Override
    public void visit(ArrayInitializerExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ArrayType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(AssertStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(AssignExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // The operand list is always [target, value], the same shape the declaration visit builds,
        // and the operator name comes from the JavaParser enum, e.g. ASSIGN for = and PLUS for +=.
        List<SemanticRepresentation> operands = new ArrayList<SemanticRepresentation>();
        Variable lhsVar = null;
        if(astNode.getTarget().isNameExpr()){
            // always a variable
            lhsVar = this.resolveNameExpr(astNode.getTarget().toString(), null, astNode, node);
            operands.add(lhsVar);
        }else{
            // A target such as a[i] or obj.f leaves lhsVar null, so no type flows in either
            // direction for that assignment.
            operands.add(new DummyAction(astNode.getTarget().toString(), true, astNode.getTarget()));
        }
        if(astNode.getValue().isNameExpr()){
            // the rhs takes the type of the lhs when that type is known
            Type type = null;
            // The rhs is resolved with the lhs type as its hint, so the lhs type is used first.
            // Example: with x already String, x = y creates y as String if y is new or untyped.
            if(lhsVar!=null && !lhsVar.getType().getOriginalType().equals("?")){
                type = lhsVar.getType();
            }
            Variable rhsVar = this.resolveNameExpr(astNode.getValue().toString(), type, astNode, node);
            operands.add(rhsVar);
            // The reverse flow runs only while the lhs is still "?". Example: x untyped, y known
            // as Integer, so x = y makes x Integer.
            if(lhsVar != null && lhsVar.getType().getOriginalType().equals("?") && !rhsVar.getType().getOriginalType().equals("?")){
                // lhs type unknown, take the type of the rhs
                lhsVar.setType(rhsVar.getType());
            }
        }else if(astNode.getValue().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getValue());
            operands.add(l);
            // Example: x = 5 with x untyped sets x to Integer, taken from the literal.
            if(lhsVar != null && lhsVar.getType().getOriginalType().equals("?")){
                // lhs type unknown, take the type of the literal
                lhsVar.setType(l.getType());
            }
        }else{
            // Values such as calls, arithmetic or object creation are kept only as source text and
            // give no type to the lhs.
            operands.add(new DummyAction(astNode.getValue().toString(), true, astNode.getValue()));
        }
        node.setValue(new Operation(astNode.getOperator().name(), operands, astNode));
    }

    @Override
    public void visit(BinaryExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        
        // Example: a + 1 becomes operator PLUS with operands [Variable a, Literal 1].
        Operation op = new Operation(astNode);
        op.setOperator(astNode.getOperator().name());
        
        List<SemanticRepresentation> operands = new ArrayList<SemanticRepresentation>();
        Expression left = astNode.getLeft();
        Expression right = astNode.getRight();

        // Each side is handled on its own, with no type hint. A nested side such as (a + b) in (a
        // + b) * c is an enclosed expression and becomes a single DummyAction.
        if(left.isNameExpr()){
            Variable v = this.resolveNameExpr(left.toString(), null, astNode, node);
            operands.add(v);
        }else if(left.isLiteralExpr()){
            Literal l = this.resolveLiteral(left);
            operands.add(l);
        }else{
            operands.add(new DummyAction(left.toString(), true, left));
        }
        if(right.isNameExpr()){
            Variable v = this.resolveNameExpr(right.toString(), null, astNode, node);
            operands.add(v);
        }else if(right.isLiteralExpr()){
            Literal l = this.resolveLiteral(right);
            operands.add(l);
        }else{
            operands.add(new DummyAction(right.toString(), true, right));
        }
        op.setOperands(operands);
        node.setValue(op);
    }

    @Override
    public void visit(BlockComment n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * With an empty body the statements of a block are not visited here; the caller must pass each
     * statement on its own to get a model for it.
     */
    @Override
    public void visit(BlockStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(BooleanLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(BreakStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(CastExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        ClassCast classCast = new ClassCast(astNode);
        // Example: (String) o gives casting type "String" and a Variable o. The cast type is not
        // passed on to o as a hint.
        classCast.setCastingType(new Type(astNode.getTypeAsString()));
        if(astNode.getExpression().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getExpression().toString(), null, astNode, node);
            classCast.setCastExpr(v);
        }else if(astNode.getExpression().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getExpression());
            classCast.setCastExpr(l);
        }else{
            classCast.setCastExpr(new DummyAction(astNode.getExpression().toString(), true, astNode.getExpression()));
        }
        node.setValue(classCast);
    }

    @Override
    public void visit(CatchClause astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // generate a catch data model. 
        Variable v = new Variable(astNode.getParameter().getNameAsString(), new Type(astNode.getParameter().getTypeAsString()), astNode, false);
        Catch c = new Catch(v, astNode);
        node.setValue(c);
    }

    @Override
    public void visit(CharLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ClassExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ClassOrInterfaceDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ClassOrInterfaceType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(CompilationUnit n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ConditionalExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // a ternary is represented as an if construct on its condition
        If ifConstruct = new If(astNode);
        // Only the condition is modelled; the two result branches of the ternary are not attached.
        // Unlike the if statement, a bare-name condition gets no Boolean hint.
        if(astNode.getCondition().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getCondition().toString(), null, astNode, node);
            ifConstruct.setCondition(v);
        }else if(astNode.getCondition().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getCondition());
            ifConstruct.setCondition(l);
        }else{
            ifConstruct.setCondition(new DummyAction(astNode.getCondition().toString(), true, astNode.getCondition()));
        }
        node.setValue(ifConstruct);
    }

    @Override
    public void visit(ConstructorDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ContinueStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(DoStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // taking this loop as general condition block.
        Loop loop = new Loop(astNode);
        // A bare-name condition such as do { } while (running) types a new or untyped running as
        // Boolean.
        if(astNode.getCondition().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getCondition().toString(), new Type("Boolean"), astNode, node);
            loop.setCondition(v);
        }else if(astNode.getCondition().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getCondition());
            loop.setCondition(l);
        }else{
            loop.setCondition(new DummyAction(astNode.getCondition().toString(), true, astNode.getCondition()));
        }
        node.setValue(loop);
    }

    @Override
    public void visit(DoubleLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(EmptyStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * Parentheses produce no model here. A parenthesised operand seen by another visit becomes a
     * DummyAction holding the text with its parentheses.
     */
    @Override
    public void visit(EnclosedExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(EnumConstantDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(EnumDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ExplicitConstructorInvocationStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * Nothing is stored for the statement wrapper, so the caller has to visit its inner expression
     * to get an assignment, call or other model.
     */
    @Override
    public void visit(ExpressionStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(FieldAccessExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        FieldAccess field = new FieldAccess(astNode);

        // Only a bare name or this counts as a resolvable caller; a chained scope such as a.b in
        // a.b.c stays as source text.
        if(!(astNode.getScope().isNameExpr() || astNode.getScope().isThisExpr())){
            field.setCaller(new DummyAction(astNode.getScope().toString(), true, astNode.getScope()));
        }else{
            // caller is a variable, typed by its own name.
            Variable caller = this.resolveNameExpr(astNode.getScope().toString(), new Type(astNode.getScope().toString()), astNode, node);
            field.setCaller(caller);
        }
        // The field is looked up by its simple name alone, so count in obj.count and a plain count
        // elsewhere map to the same registry Variable. The "?" hint never changes an existing
        // type.
        Variable v = this.resolveNameExpr(astNode.getNameAsString(), new Type("?"), astNode, node);
        field.setName(v);
        node.setValue(field);
    }

    @Override
    public void visit(FieldDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ForEachStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // the iterable is used as the loop condition
        Loop loop = new Loop(astNode);
        if(astNode.getIterable().isNameExpr()){
            // Example: for (String s : items) types a new or untyped items as CollectionOrArray.
            // The loop variable s is not registered here.
            Variable v = this.resolveNameExpr(astNode.getIterable().toString(), new Type("CollectionOrArray"), astNode, node);
            loop.setCondition(v);
        }else{
            // An iterable such as list.subList(0, 2) or getItems() is kept as source text.
            loop.setCondition(new DummyAction(astNode.getIterable().toString(), true, astNode.getIterable()));
        }
        node.setValue(loop);
    }

    @Override
    public void visit(ForStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        Loop loop = new Loop(astNode);
        // The compare part is optional in a for statement. Usually it is an expression such as i <
        // n, which falls through to the DummyAction branch as text.
        if(astNode.getCompare().isPresent()){
            if(astNode.getCompare().get().isNameExpr()){
                // treating this as array for now.
                Variable v = this.resolveNameExpr(astNode.getCompare().get().toString(), new Type("CollectionOrArray"), astNode, node);
                // The hint applies only when the whole compare part is a bare name, such as for
                // (;flag;).
                loop.setCondition(v);
            }else if(astNode.getCompare().get().isLiteralExpr()){
                Literal l = this.resolveLiteral(astNode.getCompare().get());
                loop.setCondition(l);
            }else{
                loop.setCondition(new DummyAction(astNode.getCompare().get().toString(), true, astNode.getCompare().get()));
            }
        }else{
            // no compare expression, so an empty condition
            loop.setCondition(new DummyAction("", false, astNode));
        }
        node.setValue(loop);
    }

    @Override
    public void visit(IfStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        If ifStmt = new If(astNode);
        if(astNode.getCondition().isNameExpr()){
            // Example: if (done) gives done the Boolean type when it is new or untyped. Else
            // branches and bodies are not attached to the If.
            Variable v = this.resolveNameExpr(astNode.getCondition().toString(), new Type("Boolean"), astNode, node);
            ifStmt.setCondition(v);
        }else if(astNode.getCondition().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getCondition());
            ifStmt.setCondition(l);
        }else{
            ifStmt.setCondition(new DummyAction(astNode.getCondition().toString(), true, astNode.getCondition()));
        }
        node.setValue(ifStmt);
    }

    @Override
    public void visit(ImportDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(InitializerDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(InstanceOfExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        OperationInstanceOf instanceOf = new OperationInstanceOf(astNode);
        // Example: o instanceof String records type "String".
        instanceOf.setType(new Type(astNode.getTypeAsString()));
        // There is no literal branch here, so anything other than a bare name, literals included,
        // becomes a DummyAction.
        if(astNode.getExpression().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getExpression().toString(), null, astNode, node);
            instanceOf.setExpr(v);
        }else{
            instanceOf.setExpr(new DummyAction(astNode.getExpression().toString(), true, astNode.getExpression()));
        }
        node.setValue(instanceOf);
    }

    @Override
    public void visit(IntegerLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(IntersectionType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(JavadocComment n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(LabeledStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * Lambdas produce no model, and their bodies are not visited from here.
     */
    @Override
    public void visit(LambdaExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(LineComment n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(LocalClassDeclarationStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(LongLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(MarkerAnnotationExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(MemberValuePair n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(MethodCallExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        MethodCall method = new MethodCall(astNode);
        // Scope cases: list.add(x) gives caller Variable list; this.run() or run() gives a "this"
        // DummyAction tied to the call node; Outer.this.run() or a.b().c() keeps the scope text.
        if(!astNode.getScope().isEmpty()){
            if(astNode.getScope().get().isNameExpr()){
                Variable v = this.resolveNameExpr(astNode.getScope().get().toString(), null, astNode, node);
                method.setCaller(v);
            }else if(astNode.getScope().get().isThisExpr() && astNode.getScope().get().asThisExpr().getTypeName().isEmpty()){
                method.setCaller(new DummyAction("this", false, astNode));
            }else{
                method.setCaller(new DummyAction(astNode.getScope().get().toString(), true, astNode.getScope().get()));
            }
        }else{
            // no scope means the call is on this
            method.setCaller(new DummyAction("this", false, astNode));
        }
        // Only the simple method name is kept, so overloads and receivers are distinguished only
        // through the caller and arguments.
        method.setName(astNode.getNameAsString());
        List<SemanticRepresentation> arguments = new ArrayList<SemanticRepresentation>();
        // Arguments keep source order. Example: foo(x, 3, bar()) gives [Variable x, Literal 3,
        // DummyAction "bar()"], and a bare this argument becomes the same "this" DummyAction used
        // for callers.
        for(Expression e: astNode.getArguments()){
            if(e.isNameExpr()){
                Variable v = this.resolveNameExpr(e.toString(), null, astNode, node);
                arguments.add(v);
            }else if(e.isLiteralExpr()){
                Literal l = this.resolveLiteral(e);
                arguments.add(l);
            }else{
                if(e.isThisExpr() && e.asThisExpr().getTypeName().isEmpty()){
                    arguments.add(new DummyAction("this", false, astNode));
                }else{
                    arguments.add(new DummyAction(e.toString(), true, e));
                }
            }
        }
        method.setArguments(arguments);
        node.setValue(method);
    }

    @Override
    public void visit(MethodDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(MethodReferenceExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(Modifier n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ModuleDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ModuleExportsDirective n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ModuleOpensDirective n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ModuleProvidesDirective n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ModuleRequiresDirective n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ModuleUsesDirective n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(Name n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(NameExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
        // name expressions are resolved by the visitors of their enclosing nodes
    }

    @Override
    public void visit(NodeList n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(NormalAnnotationExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(NullLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ObjectCreationExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        Constructor constructor = new Constructor(astNode);
        // Example: new Foo(a, 1) gives class type "Foo" and arguments [Variable a, Literal 1]. An
        // anonymous class body is not modelled.
        constructor.setClassType(new Type(astNode.getTypeAsString()));
        List<SemanticRepresentation> arguments = new ArrayList<SemanticRepresentation>();
        // Arguments are resolved without type hints, so a new name passed here starts as "?".
        for(Expression e: astNode.getArguments()){
            if(e.isNameExpr()){
                Variable v = this.resolveNameExpr(e.toString(), null, astNode, node);
                arguments.add(v);
            }else if(e.isLiteralExpr()){
                Literal l = this.resolveLiteral(e);
                arguments.add(l);
            }else{
                arguments.add(new DummyAction(e.toString(), true, e));
            }
        }
        constructor.setArguments(arguments);
        node.setValue(constructor);
    }

    @Override
    public void visit(PackageDeclaration n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(Parameter astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // Type mapping, the same as for declarators: a class type keeps its text (e.g.
        // List<String>), an array becomes element type plus "[]" (int[] stays "int[]"), and a
        // primitive is boxed (int becomes Integer).
        Type t = new Type(astNode.getTypeAsString());
        if(astNode.getType().isArrayType()){
            t = new Type(astNode.getType().asArrayType().getElementType().toString()+"[]");
        }else if(astNode.getType().isPrimitiveType()){
            t = new Type(astNode.getType().asPrimitiveType().toBoxedType().asString());
        }

        Variable v = new Variable(astNode.getNameAsString(), t, astNode, false);
        // Parameters are only registered; nothing is stored on the tree node. When addVariable
        // reports false, the Variable already registered under that name is fetched instead, and
        // the new type is not applied to it.
        boolean isAdded = VariableLookup.addVariable(v);
        if(!isAdded){
            // the variable is already added
            v = VariableLookup.getVariableByActualName(astNode.getNameAsString());
        }
    }

    @Override
    public void visit(PrimitiveType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(ReceiverParameter n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * Return statements produce no model, and the returned expression is not visited from here.
     */
    @Override
    public void visit(ReturnStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(SimpleName n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(SingleMemberAnnotationExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(StringLiteralExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(SuperExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * Switch statements, entries and expressions produce no model, so switch-based control flow
     * does not appear in the tree values.
     */
    @Override
    public void visit(SwitchEntry n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(SwitchExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(SwitchStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(SynchronizedStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        SemanticRepresentation expr = null;
        // The lock expression is resolved without a type hint. Example: synchronized (lock) gives
        // a Synchronized holding Variable lock; the block body is not attached.
        if(astNode.getExpression().isNameExpr()){
            expr = this.resolveNameExpr(astNode.getExpression().toString(), null, astNode, node);
        }else if(astNode.getExpression().isLiteralExpr()){
            expr = this.resolveLiteral(astNode.getExpression());
        }else{
            expr = new DummyAction(astNode.getExpression().toString(), true, astNode.getExpression());
        }
        Synchronized sync = new Synchronized(expr, astNode);
        node.setValue(sync);
    }

    @Override
    public void visit(ThisExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
      // a qualified this (Type.this) is represented as a field access
      if(n.getTypeName().isPresent()){
        // Example: Outer.this is stored as a FieldAccess with caller DummyAction "Outer" and name
        // DummyAction "this".
        FieldAccess field = new FieldAccess(n);
        field.setName(new DummyAction("this", false, n));
        if(n.getTypeName().isPresent()){
            field.setCaller(new DummyAction(n.getTypeName().get().asString(), false, n));
        }else{
            field.setCaller(new DummyAction("?", false, n));
        }
        arg.setValue(field);
      }

      // This runs for every this expression, qualified or not. It registers a Variable named by
      // the printed text ("this" or "Outer.this") typed "?" and records a use, even though a plain
      // this stores no node value.
      this.resolveNameExpr(n.toString(), new Type("?"), n, arg);
    }

    @Override
    public void visit(ThrowStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        SemanticRepresentation expr = null;
        if(astNode.getExpression().isNameExpr()){
            // we assume that expr in throw stmt is always a variable
            expr = this.resolveNameExpr(astNode.getExpression().toString(), null, astNode, node);
        }else if(astNode.getExpression().isLiteralExpr()){
            expr = this.resolveLiteral(astNode.getExpression());
        }else{
            expr = new DummyAction(astNode.getExpression().toString(), true, astNode.getExpression());
        }

        Throw throwObj = new Throw(expr, astNode);
        node.setValue(throwObj);
    }

    @Override
    public void visit(TryStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // Only the try statement itself is wrapped. Resources, the body and any finally block are
        // not attached, and catch clauses must be visited separately to get Catch models.
        Try tryObj = new Try(astNode);
        
        // not checking for finally at this moment
        node.setValue(tryObj);
    }

    @Override
    public void visit(TypeExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(TypeParameter n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(UnaryExpr astNode, AbstractTreeNode<SemanticRepresentation> node) {
        Operation op = new Operation(astNode);
        // The operator name comes from the JavaParser enum. Example: i++ gives POSTFIX_INCREMENT
        // with operands [Variable i], and !flag gives LOGICAL_COMPLEMENT.
        op.setOperator(astNode.getOperator().name());
        List<SemanticRepresentation> operands = new ArrayList<SemanticRepresentation>();
        if(astNode.getExpression().isNameExpr()){
            Variable v = this.resolveNameExpr(astNode.getExpression().toString(), null, astNode, node);
            operands.add(v);
        }else if(astNode.getExpression().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getExpression());
            operands.add(l);
        }else{
            // A compound operand such as -(a + b) is kept as the text "(a + b)".
            operands.add(new DummyAction(astNode.getExpression().toString(), true, astNode.getExpression()));
        }
        op.setOperands(operands);
        node.setValue(op);
    }

    @Override
    public void visit(UnionType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(UnknownType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(UnparsableStmt n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * The declaration expression stores nothing; each VariableDeclarator inside it has to be
     * visited to register the variable and build its assignment.
     */
    @Override
    public void visit(VariableDeclarationExpr n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(VariableDeclarator astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // The "?" start value is always replaced by one of the branches below, which map types as
        // in the parameter visit.
        Type t = new Type("?");
        if(astNode.getType().isArrayType()){
            t = new Type(astNode.getType().asArrayType().getElementType().toString()+"[]");
        }else if(astNode.getType().isPrimitiveType()){
            t = new Type(astNode.getType().asPrimitiveType().toBoxedType().asString());
        }else{
            // else it can be a class type
            t = new Type(astNode.getTypeAsString());
        }

        // The declared variable is created and registered directly rather than through
        // resolveNameExpr. So a declaration without an initializer records no use, and on a name
        // clash the earlier registry entry is used without taking the new type.
        Variable v = new Variable(astNode.getNameAsString(), t, astNode, false);
        boolean isAdded = VariableLookup.addVariable(v);
        if(!isAdded){
            // the variable is already added
            v = VariableLookup.getVariableByActualName(astNode.getNameAsString());
        }
        // The "?" placeholder is only used when an initializer exists but none of the branches
        // replaces it; every branch replaces it, so it never reaches an operation.
        SemanticRepresentation value = new DummyAction("?", false, astNode);
        // Without an initializer, such as int count;, the variable is registered but the tree node
        // gets no value.
        if(!astNode.getInitializer().isEmpty()){
            if(astNode.getInitializer().get().isNameExpr()){
                // The initializer name is resolved without the declared type as a hint. So String
                // s = t leaves a new t typed "?", unlike the assignment visit.
                value = this.resolveNameExpr(astNode.getInitializer().get().toString(), null, astNode, node);
            }else if(astNode.getInitializer().get().isLiteralExpr()){
                value = this.resolveLiteral(astNode.getInitializer().get());
            }else{
                value = new DummyAction(astNode.getInitializer().get().toString(), true, astNode.getInitializer().get());
            }
    
            // The use of the declared variable is recorded only when it is initialized, because
            // the declaration then acts as an assignment.
            v.addVarUse(node.getId());
            Operation op = new Operation(astNode);
            op.setOperator("ASSIGN");
            List<SemanticRepresentation> operands = new ArrayList<SemanticRepresentation>();
            operands.add(v);
            operands.add(value);
            op.setOperands(operands);
            // Example: int count = 0 gives Variable count typed Integer and the operation ASSIGN
            // [count, Literal 0], the same shape AssignExpr produces.
            node.setValue(op);
        }
    }

    @Override
    public void visit(VarType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(VoidType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    @Override
    public void visit(WhileStmt astNode, AbstractTreeNode<SemanticRepresentation> node) {
        // taking this loop as general condition block.
        Loop loop = new Loop(astNode);
        if(astNode.getCondition().isNameExpr()){
            // No Boolean hint is passed here, unlike the do-while visit, so a new condition name
            // such as while (running) starts as "?".
            Variable v = this.resolveNameExpr(astNode.getCondition().toString(), null, astNode, node);
            loop.setCondition(v);
        }else if(astNode.getCondition().isLiteralExpr()){
            Literal l = this.resolveLiteral(astNode.getCondition());
            loop.setCondition(l);
        }else{
            loop.setCondition(new DummyAction(astNode.getCondition().toString(), true, astNode.getCondition()));
        }
        node.setValue(loop);
    }

    @Override
    public void visit(WildcardType n, AbstractTreeNode<SemanticRepresentation> arg) {
    }

    /**
     * Resolve NameExpr is a helper method, which takes the name expression
     * and returns a variable.
     * 
     * The variable is looked up by name and created when missing. A known
     * variable with unknown type takes the given type. The use is recorded
     * on the abstract tree node.
     * 
     * @param actualName -> name of the variable.
     * @param type -> type to use for the variable, or null when unknown.
     * @param n -> ASTNode where the name occurs.
     * @param arg -> abstract tree node that uses the variable.
     * @return the resolved variable.
     */
    private Variable resolveNameExpr(String actualName, Type type, Node n, AbstractTreeNode<SemanticRepresentation> arg) {
        // Lookup uses the name text alone, so the same name in different methods or scopes
        // resolves to one shared Variable.
        Variable v = VariableLookup.getVariableByActualName(actualName);
        if(v == null){
            if(type == null){
                // With no hint, a new Variable starts as "?" so a later visit with a hint, or an
                // assignment, can still fill in its type.
                v = new Variable(actualName, new Type("?"), n, false);
                boolean isAdded = VariableLookup.addVariable(v);
                // If addVariable refuses the new Variable, the one the registry already holds
                // under this name is used, so callers always get the registered instance.
                if(!isAdded){
                    // the variable is already added
                    v = VariableLookup.getVariableByActualName(actualName);
                }
            }else{
                // With a hint, the new Variable takes it directly. Example: if (flag) for an
                // unseen flag creates flag typed Boolean.
                v = new Variable(actualName, type, n, false);
                boolean isAdded = VariableLookup.addVariable(v);
                if(!isAdded){
                    // the variable is already added
                    v = VariableLookup.getVariableByActualName(actualName);
                }
            }
        }else{
            // if variable is found and its type is unknown, use the given type
            if(type != null && v.getType().getOriginalType().equalsIgnoreCase("?")){
                // An existing type other than "?" is never overwritten. The first concrete type
                // wins, and later conflicting hints are dropped.
                v.setType(type);
            }
        }
        // A use is added on every resolution, including repeated ones from the same tree node,
        // such as a + a. How duplicates are kept is up to addVarUse.
        v.addVarUse(arg.getId());
        return v;
    }

    /**
     * resolveLiteral helper creates a literal data model.
     * The expression is non-null, will always be a literal expr
     * 
     * @param e -> Expression, a literal expression which resolves the value
     * @return -> returns a literal.
     */
    private Literal resolveLiteral(Expression e){
        // A literal kind not listed below keeps whatever type the no-argument Type constructor
        // sets.
        Type t = new Type();
        if(e.isIntegerLiteralExpr()){
            // Examples: 42 gives Integer, 42L gives Long, 1.5 gives Double, 'c' gives Char, true
            // gives Boolean, null gives Null.
            t.setOriginalType("Integer");
        }else if(e.isStringLiteralExpr()){
            t.setOriginalType("String");
        }else if(e.isDoubleLiteralExpr()){
            t.setOriginalType("Double");
        }else if(e.isCharLiteralExpr()){
            t.setOriginalType("Char");
        }else if(e.isLongLiteralExpr()){
            t.setOriginalType("Long");
        }else if(e.isBooleanLiteralExpr()){
            t.setOriginalType("Boolean");
        }else if(e.isNullLiteralExpr()){
            t.setOriginalType("Null");
        }
        Literal literal = new Literal(e);
        literal.setType(t);
        // The value is the printed source form, not a parsed value. A string literal keeps its
        // quotes, so "hi" is stored with the quote marks and 42L keeps its suffix.
        literal.setValue(e.toString());
        return literal;
    }

    /**
     * addNestingVariable helper creates a temporary variable for the rendered call
     * and stores it in the queue of nested calls.
     * 
     * @param nestedCall -> represents the call rendered while deep level traversal.
     * @param astNode -> represents the ASTNode for which this was rendered.
     * @return the temporary variable.
     */
    private Variable addNestingVariable(String nestedCall, Node astNode) {
        // The call text itself is the variable name, so two identical nested call texts map to one
        // temporary Variable. It is marked by the NESTED_TYPE type and the true flag.
        Variable temp = new Variable(nestedCall, new Type("NESTED_TYPE"), astNode, true);
        // Temporaries go through addTempVariable rather than addVariable; on refusal, the entry
        // already registered under the same text is reused.
        boolean isAdded = VariableLookup.addTempVariable(temp);
        if(!isAdded){
            // the variable is already added
            temp = VariableLookup.getVariableByActualName(nestedCall);
        }
        // adding the temporary variable to the queue of nested calls.
        this.nestedCallQueue.add(temp);
        return temp;
    }


    /**
     * updateNode sets the value of the abstract tree node. When a queue
     * variable is given, the value is an assignment of sr to that variable.
     * 
     * @param astNode -> Represents the ASTNode of the visitor
     * @param node -> abstract tree node of the visitor.
     * @param sr -> AST Representation of what needs to be updated.
     * @param queueVar -> represents a forward rendered call.
     */
    private void updateNode(Node astNode, AbstractTreeNode<SemanticRepresentation> node,SemanticRepresentation sr, SemanticRepresentation queueVar) {
        // With a queue variable the node gets ASSIGN [queueVar, sr], the same operand order as a
        // declaration or assignment, so the nested call's result is modelled as being stored in
        // the temporary.
        if(queueVar != null){
            // create an operation
            Operation assignOp = new Operation(astNode);
            assignOp.setOperator("ASSIGN");
            List<SemanticRepresentation> operands = new ArrayList<SemanticRepresentation>();
            operands.add(queueVar);
            operands.add(sr);
            assignOp.setOperands(operands);
            // add the assignop as the node value
            node.setValue(assignOp);
        }else{
            // Without a queue variable the representation is stored unchanged.
            node.setValue(sr);
        }
    }

}
