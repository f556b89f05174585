#!/bin/sh
# Starts the program: writes target/configuration/config.ini from the bundles that 'mvn package'
# gathered in target/bundles, then starts them with the Equinox launcher.
# Extra arguments go to Equinox and the application (e.g. -consoleLog, -clean); JVM options in $JAVA_OPTS.
set -e
cd "$(dirname "$0")"
B="$PWD/target/bundles"
C="$PWD/target/configuration"
mkdir -p "$C"
bundles=
for j in "$B"/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-[0-9]*) continue ;;   # framework and launcher
    org.apache.felix.scr-*|org.apache.aries.spifly.dynamic.bundle-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s='@2:start' ;;
    org.eclipse.core.runtime-*) s='@start' ;;
    *) s='' ;;          # lazy bundles start on first use; fragments are never started
  esac
  bundles="$bundles${bundles:+,}reference:file:$j$s"
done
cat > "$C/config.ini" <<EOI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.calvetro.dbeditor.application
eclipse.product=com.calvetro.dbeditor.product
osgi.checkConfiguration=true
EOI
printf 'handlers=java.util.logging.ConsoleHandler\norg.apache.aries.spifly.level=WARNING\n' > "$C/logging.properties"
exec java $JAVA_OPTS -Djava.util.logging.config.file="$C/logging.properties" -Dosgi.framework="file:$(ls "$B"/org.eclipse.osgi-[0-9]*.jar)" -jar "$B"/org.eclipse.equinox.launcher-[0-9]*.jar \
  -configuration "$C" -data "${DATA:-$HOME/.calvetro-workspace}" "$@"
