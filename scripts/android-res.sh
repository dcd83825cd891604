#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin.
#
#   android-res.sh main <basedir> <build dir> <local repo> <android-all jar> [<no-res regex>
#                      [<extra library dirs> [<extra R packages>]]]      (phase generate-sources)
#   android-res.sh test <basedir> <build dir> <local repo>               (generate-test-sources)
#
# Both read target/aar/<mode>.list (the AAR files, written by dependency:build-classpath), unpack
# each AAR once under target/aar/x/<its path in the local repo>, and unzip its classes.jar
# (+ libs/*.jar) into target/classes (main) or target/test-classes (test), which are on every
# compile and test class path.
# main then runs aapt once over src/main/res + every AAR's res/:
#   target/generated-sources/aapt/**/R.java  app R (aapt) + one R per AAR package (from its R.txt),
#                                            all with the ids of resources.ap_
#   target/aapt/resources.ap_                binary resources for Robolectric (test_config.properties)
#   target/aapt/R.txt                        all symbols
set -euo pipefail
MODE=$1; BASE=$2; BUILD=$3; REPO=$4
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ] || ! command -v unzip >/dev/null 2>&1; then
  bash "$BASE/scripts/ensure-aapt.sh"
fi
LIST=$BUILD/aar/$MODE.list
if [ "$MODE" = main ]; then CLASSES=$BUILD/classes; else CLASSES=$BUILD/test-classes; fi
mkdir -p "$CLASSES"

# 1. unpack the AARs named in the list (":"-separated paths) and copy their classes
AAR_DIRS=()
if [ -s "$LIST" ]; then
  mapfile -t AAR_FILES < <(tr ':' '\n' < "$LIST")
  for aar in "${AAR_FILES[@]}"; do
    [ -n "$aar" ] || continue
    rel=${aar#"$REPO"/}; x=$BUILD/aar/x/${rel%.aar}
    if [ ! -f "$x/.unpacked" ] || [ "$aar" -nt "$x/.unpacked" ]; then
      rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
      # aapt2 shorthand that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
      if [ -d "$x/res" ]; then
        { grep -rlZ --include='*.xml' '<id ' "$x/res" || true; } | xargs -0 -r sed -i -E \
          -e 's#<id( [^>]*[^/])/>#<item type="id"\1/>#g' -e 's#<id( [^>]*)></id>#<item type="id"\1/>#g'
      fi
      touch "$x/.unpacked"
    fi
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      # unzip exits 1 on a warning, e.g. an empty classes.jar (io.agora.rtc:full-sdk has one)
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES" || [ $? -eq 1 ]; fi
    done
    AAR_DIRS+=("$x")
  done
fi
# folders laid out like an unpacked AAR (AndroidManifest.xml, res/, R.txt), ":"-separated
if [ "$MODE" = main ] && [ -n "${7:-}" ]; then
  mapfile -t EXTRA_DIRS < <(tr ':' '\n' <<< "$7")
  for x in "${EXTRA_DIRS[@]}"; do [ -z "$x" ] || AAR_DIRS+=("$x"); done
fi
echo "[android-res] $MODE: ${#AAR_DIRS[@]} AARs unpacked, classes in $CLASSES" >&2
[ "$MODE" = main ] || exit 0
ANDROID_ALL=$5
if [ ! -f "$BASE/src/main/AndroidManifest.xml" ]; then
  echo "[android-res] $BASE/src/main/AndroidManifest.xml is missing (aapt and Robolectric need it)" >&2; exit 1
fi
APP_PKG=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')

OUT=$BUILD/aapt
GEN=$BUILD/generated-sources/aapt
mkdir -p "$OUT"

# 2. framework-res.apk is Android 10 (API 29). AARs built against newer SDKs name newer public
#    framework resources (android:attr/lStar from androidx.core 1.7+, @android:color/system_*, ...).
#    Build a small extra include package "android" (id 0x01) that declares every public resource
#    of android-all's android.R that framework-res.apk lacks, at its real id.
EXT=$OUT/android-ext.apk
if [ ! -f "$EXT" ] || [ "$ANDROID_ALL" -nt "$EXT" ]; then
  rm -rf "$OUT/ext" && mkdir -p "$OUT/ext/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/ext/AndroidManifest.xml"
  aapt dump resources "$FW" 2>/dev/null \
    | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' | tr '.' '_' > "$OUT/ext/have.txt"
  javap -constants -cp "$ANDROID_ALL" 'android.R$attr' 'android.R$id' 'android.R$style' 'android.R$string' \
    'android.R$dimen' 'android.R$color' 'android.R$array' 'android.R$drawable' 'android.R$integer' 'android.R$bool' \
    > "$OUT/ext/r.txt"
  {
    echo '<resources>'
    awk 'NR==FNR { have[$1" "$2]=1; next }
      /^public final class android\.R\$/ { t=$4; sub(/.*\$/,"",t); next }
      / public static final int / && $6=="=" { n=$5; v=$7; sub(/;/,"",v); if (have[t" "n]) next;
         name=n; if (t=="style") gsub(/_/,".",name);
         printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, name, v;
         if (t=="attr") printf "  <attr name=\"%s\"/>\n", name;
         else if (t=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", name;
         else if (t=="style") printf "  <style name=\"%s\"/>\n", name;
         else if (t=="string") printf "  <string name=\"%s\"></string>\n", name;
         else if (t=="dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", name;
         else if (t=="color"||t=="drawable") printf "  <%s name=\"%s\">#00000000</%s>\n", t, name, t;
         else if (t=="array") printf "  <array name=\"%s\"/>\n", name;
         else if (t=="integer") printf "  <integer name=\"%s\">0</integer>\n", name;
         else if (t=="bool") printf "  <bool name=\"%s\">false</bool>\n", name;
      }' "$OUT/ext/have.txt" "$OUT/ext/r.txt"
    echo '</resources>'
  } > "$OUT/ext/res/values/public.xml"
  aapt package -f -x -M "$OUT/ext/AndroidManifest.xml" -S "$OUT/ext/res" -F "$EXT"
fi

# 3. app res first (it wins), then each AAR's res/ as an overlay; assets likewise
RES_ARGS=(); ASSET_ARGS=(); LIBS=()
if [ -d "$BASE/src/main/res" ]; then RES_ARGS+=(-S "$BASE/src/main/res"); fi
if [ -d "$BASE/src/main/assets" ]; then ASSET_ARGS+=(-A "$BASE/src/main/assets"); fi
NO_RES=${6:-}   # optional regex over the AAR's path: classes and R class only, no res/ (see README.md)
for x in "${AAR_DIRS[@]}"; do
  [ -f "$x/AndroidManifest.xml" ] || continue
  if [ -n "$NO_RES" ] && [[ $x =~ $NO_RES ]]; then :
  elif [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then RES_ARGS+=(-S "$x/res"); fi
  if [ -d "$x/assets" ]; then ASSET_ARGS+=(-A "$x/assets"); fi
  # the library's code reads <its package>.R when it has resources (R.txt not empty)
  if [ -s "$x/R.txt" ]; then LIBS+=("$x"); fi
done

# 4. one aapt run: the app's R.java, R.txt (every symbol with its final id) and resources.ap_
rm -rf "$GEN" && mkdir -p "$GEN"
if ! aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$BASE/src/main/AndroidManifest.xml" \
    "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -I "$FW" -I "$EXT" \
    -J "$GEN" --output-text-symbols "$OUT" ${8:+--extra-packages "$8"} \
    -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1; then
  grep -v 'ResourceType W' "$OUT/aapt.log" >&2; exit 1
fi
grep -v 'ResourceType W\|^warning: Package not found for resource #01' "$OUT/aapt.log" >&2 || true

# 5. one R class per library package, holding the symbols of that AAR's R.txt with the final ids
#    from the app's R.txt (what the Android Gradle plugin does); packages shared by two AARs merge
rm -rf "$OUT/lib-r" && mkdir -p "$OUT/lib-r"
for x in "${LIBS[@]}"; do
  pkg=$(tr '\n' ' ' < "$x/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -z "$pkg" ]; then echo "[android-res] WARNING: no package in $x/AndroidManifest.xml, no R class" >&2; continue; fi
  [ "$pkg" != "$APP_PKG" ] || continue
  cat "$x/R.txt" >> "$OUT/lib-r/$pkg"
done
for f in "$OUT"/lib-r/*; do
  [ -f "$f" ] || continue
  pkg=$(basename "$f"); dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  awk -v pkg="$pkg" '
    NR==FNR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; kind[k]=$1; next }
    { k=$2" "$3; if (k in done) next; done[k]=1
      if (!(k in val)) { missing++; next }
      if (!($2 in body)) order[++n]=$2
      body[$2]=body[$2] "        public static final " kind[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i=1;i<=n;i++) print "    public static final class " order[i] " {\n" body[order[i]] "    }"
          print "}"
          if (missing) printf "[android-res] WARNING: %d symbols of %s.R are not in the app R.txt (left out)\n", missing, pkg > "/dev/stderr" }' \
    "$OUT/R.txt" "$f" > "$dir/R.java"
done
echo "[android-res] $(find "$GEN" -name R.java | wc -l) R classes from $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $OUT/resources.ap_" >&2
