#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar into target/classes, links the app's and the AARs' resources with Debian's aapt (R classes
# into target/generated-sources/r, resource table into target/resources.ap_), and makes the backend
# replacement's TLS key (target/stub-keystore.p12) for every host in stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res=() pkgs=(com.onesignal)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d $T/classes || [ $? -eq 11 ]; }
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
appres=(); [ -d src/main/res ] && appres=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${appres[@]}" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
rm -f $T/generated-sources/r/com/norlarex/Manifest.java  # the app keeps its own com.norlarex.Manifest
if [ -f stubs/hosts ] && { [ ! -f $T/stub-keystore.p12 ] || [ stubs/hosts -nt $T/stub-keystore.p12 ]; }; then
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' stubs/hosts)
  rm -f $T/stub-keystore.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san,ip:127.0.0.1" -keystore $T/stub-keystore.p12 -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null
fi
