#!/usr/bin/env bash
# Builds the workbench test bundle bradatix.tests.jar into the given plugins folder, compiled with
# the given JDK against the bundles there. Used by scripts/eclipse.sh --test.
set -euo pipefail
java_home=$1
plugins=$2
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
unzip -q -o "$(ls "$plugins"/org.eclipse.jdt.debug-*.jar)" jdimodel.jar -d "$work"
classpath=$(ls "$plugins"/*.jar | tr '\n' ':')$work/jdimodel.jar
mkdir -p "$work/classes"
"$java_home/bin/javac" -nowarn -d "$work/classes" -cp "$classpath" $(find "$here/java" -name '*.java')
cp "$here/plugin.xml" "$work/classes/"
"$java_home/bin/jar" --create --file "$plugins/bradatix.tests.jar" --manifest "$here/META-INF/MANIFEST.MF" -C "$work/classes" .
rm -rf "$work"
