#!/usr/bin/env bash
# Assembles an Eclipse IDE for Java from the bundles Maven Central serves (002_bradatix/eclipse/pom.xml),
# adds the built plug-in (002_bradatix/target/bradatix.jar) and starts it with a fresh workspace, on
# the display it finds or under Xvfb. The plug-in's HOST preference is set through a preference
# customization file to MAESTRO_HOST (default http://127.0.0.1:8080, the web app on this machine).
#   bash scripts/eclipse.sh          start Eclipse
#   bash scripts/eclipse.sh --test   start it with the workbench tests of 002_bradatix/src/test/workbench,
#                                    which drive the plug-in's jobs against a web app that this script
#                                    starts on port 18080 with their patterns stored, and end Eclipse
#                                    with exit code 0 when all passed (needs mvn -B package first)
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
eclipse="$top/002_bradatix/target/eclipse"
host=${MAESTRO_HOST:-http://127.0.0.1:8080}
java_home=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
test_mode=false
if [ "${1:-}" = "--test" ]; then
  test_mode=true
  host=http://127.0.0.1:18080
fi

# what Eclipse needs from Debian at run time: GTK, WebKitGTK for SWT's Browser, Xvfb
missing=()
for pkg in libgtk-3-0 libwebkit2gtk-4.1-0 xvfb; do
  dpkg -s "$pkg" >/dev/null 2>&1 || missing+=("$pkg")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

[ -f "$top/002_bradatix/target/bradatix.jar" ] || (cd "$top" && mvn -B -q package -pl 002_bradatix -DskipTests)

# the bundles
rm -rf "$eclipse" && mkdir -p "$eclipse/plugins" "$eclipse/configuration"
mvn -B -q -f "$top/002_bradatix/eclipse/pom.xml" dependency:copy-dependencies -DoutputDirectory="$eclipse/plugins"
rm -f "$eclipse"/plugins/animal-sniffer-annotations-*.jar "$eclipse"/plugins/batik-shared-resources-*.jar \
  "$eclipse"/plugins/org.eclipse.jdt.launching.macosx-*.jar
# Batik, XML Graphics and the SAC API come from Maven Central as plain jars: give them the OSGi
# headers (the bundle names Eclipse requires) under which Eclipse's own builds carry them
python3 - "$eclipse"/plugins/batik-*.jar "$eclipse"/plugins/xmlgraphics-commons-*.jar "$eclipse"/plugins/xml-apis-ext-*.jar <<'PY'
import re, sys, zipfile
names = {'xml-apis-ext': 'org.w3c.css.sac', 'xmlgraphics-commons': 'org.apache.xmlgraphics'}
for path in sys.argv[1:]:
    name, version = path.rsplit('/', 1)[1][:-4].rsplit('-', 1)
    name = names.get(name, 'org.apache.' + name.replace('-', '.'))
    version = '.'.join(str(int(n)) for n in (re.findall(r'\d+', version) + ['0', '0', '0'])[:3])
    source = zipfile.ZipFile(path)
    packages = sorted({n.rsplit('/', 1)[0].replace('/', '.') for n in source.namelist() if n.endswith('.class') and '/' in n})
    headers = [('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'), ('Bundle-SymbolicName', name),
               ('Bundle-Version', version), ('DynamicImport-Package', '*'),
               ('Export-Package', ','.join('%s;version="%s"' % (p, version) for p in packages))]
    lines = []
    for key, value in headers:
        line = ('%s: %s' % (key, value)).encode()
        lines.append(line[:70])
        line = line[70:]
        while line:
            lines.append(b' ' + line[:69])
            line = line[69:]
    entries = [(i, source.read(i.filename)) for i in source.infolist()
               if not re.match(r'META-INF/(MANIFEST\.MF|[^/]*\.(SF|RSA|DSA))$', i.filename, re.I)]
    source.close()
    target = zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED)
    target.writestr('META-INF/MANIFEST.MF', b'\r\n'.join(lines) + b'\r\n\r\n')
    for info, data in entries:
        target.writestr(info, data)
    target.close()
PY
cp "$top/002_bradatix/target/bradatix.jar" "$eclipse/plugins/"
if $test_mode; then
  bash "$top/002_bradatix/src/test/workbench/build.sh" "$java_home" "$eclipse/plugins"
fi

# the configuration: every bundle installed, the runtime ones started
{
  echo "osgi.framework=file:$(ls "$eclipse"/plugins/org.eclipse.osgi-*.jar)"
  printf 'osgi.bundles='
  sep=''
  for jar in "$eclipse"/plugins/*.jar; do
    case "$(basename "$jar")" in
      org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
      org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start='@2:start' ;;
      org.eclipse.core.runtime-*|bradatix.tests.jar) start='@start' ;;
      *) start='' ;;
    esac
    printf '%sreference:file:%s%s' "$sep" "$jar" "$start"
    sep=','
  done
  echo
  echo 'osgi.bundles.defaultStartLevel=4'
  echo 'eclipse.application=org.eclipse.ui.ide.workbench'
} > "$eclipse/configuration/config.ini"
echo "bradatix/HOST=$host" > "$eclipse/plugin_customization.ini"
if $test_mode; then
  # no question whether to switch to the Debug perspective when the test program suspends, and the
  # program suspends on the test's Java exception breakpoint rather than on JDT's own suspension
  # on uncaught exceptions
  echo 'org.eclipse.debug.ui/org.eclipse.debug.ui.switch_perspective_on_suspend=never' >> "$eclipse/plugin_customization.ini"
  echo 'org.eclipse.jdt.debug.ui/org.eclipse.jdt.debug.ui.javaDebug.SuspendOnUncaughtExceptions=false' >> "$eclipse/plugin_customization.ini"
fi

if $test_mode; then
  mariadb -uroot sotorrent20_06 < "$top/002_bradatix/src/test/workbench/seed.sql"
  java -cp "$top/001_lordenia/target/lordenia.jar" pattern.GenPDG >/dev/null 2>&1
  java -jar "$top/003_maestroweb/target/maestroweb.jar" --server.port=18080 >"$eclipse/maestroweb.log" 2>&1 &
  web=$!
  trap 'kill $web 2>/dev/null' EXIT
  for _ in $(seq 1 60); do
    curl -sf "$host/api/inquiry" >/dev/null && break
    sleep 1
  done
fi

if [ -z "${DISPLAY:-}" ]; then
  display=90
  while [ -e "/tmp/.X$display-lock" ]; do display=$((display + 1)); done
  export DISPLAY=:$display
  Xvfb "$DISPLAY" -screen 0 1600x1000x24 >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb ${web:-} 2>/dev/null' EXIT
  sleep 2
fi

# WebKitGTK, which SWT's Browser uses, renders without GPU compositing or DMA-BUF here
export WEBKIT_DISABLE_COMPOSITING_MODE=1 WEBKIT_DISABLE_DMABUF_RENDERER=1
workspace=$(mktemp -d /tmp/maestro-workspace.XXXXXX)
"$java_home/bin/java" -Dbradatix.tests.host="$host" -jar "$(ls "$eclipse"/plugins/org.eclipse.equinox.launcher-*.jar)" \
  -configuration "$eclipse/configuration" -data "$workspace" \
  -pluginCustomization "$eclipse/plugin_customization.ini" -consoleLog
