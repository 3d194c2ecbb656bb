-- Patterns and posts of NullPointerException for the workbench tests (pattern.GenPDG builds the trees).
DELETE FROM PDGs WHERE qId BETWEEN 9800 AND 9899;
DELETE FROM ExceptionIndex WHERE qId BETWEEN 9800 AND 9899;
DELETE FROM JavaPosts WHERE Id BETWEEN 9800 AND 98999;
INSERT INTO PDGs (aId, qId, qCS, aCS) VALUES
 (98011, 9801, 'String s = map.get(key);\nint n = s.length();', 'String s = map.get(key);\nif (s != null) {\n  int n = s.length();\n}'),
 (98021, 9802, 'Foo foo = null;\nfoo.bar();', 'Foo foo = new Foo();\nfoo.bar();');
INSERT INTO ExceptionIndex (qId, exceptionName) VALUES (9801, 'NullPointerException'), (9802, 'NullPointerException');
INSERT INTO JavaPosts (Id, PostTypeId, ParentId, OwnerUserId, Score, Title, Body) VALUES
 (9801, 1, NULL, 7, 3, 'NullPointerException when calling length()', '<p>Why is s null?</p>'),
 (98011, 2, 9801, 8, 5, NULL, '<p>Check s before calling length().</p>'),
 (9802, 1, NULL, 9, 1, 'NullPointerException on foo.bar()', '<p>foo is null</p>'),
 (98021, 2, 9802, NULL, 2, NULL, '<p>Create the object first.</p>');
