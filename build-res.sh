#!/usr/bin/env bash
# The resource step (run by Maven at generate-sources): puts the AARs' classes on the class path and links
# every resource with Debian's aapt2 into target/resources.ap_, the table Robolectric reads. The ids of the
# three given R classes are pinned with --stable-ids so that their numeric values hold in the linked table.
set -euo pipefail
cd "$(dirname "$0")"
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res-work; mkdir -p $T/res-work $T/classes $T/generated-sources/r
zips=(); packages=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/res-work/$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/res-work/$n.zip; zips+=(-R $T/res-work/$n.zip)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/res-work/app.zip
# One line per given id: com.qihoo.dr.sdk.huawei:string/name = 0x7f0d0000 (styleable is no resource).
for r in src/main/java/com/qihoo/dr/sdk/common/R.java src/main/java/com/qihoo/dr/sdk/player/R.java \
         src/main/java/com/qihoo/dr/connector/base/R.java; do
  awk '/class [a-z]+/ { for (i = 1; i <= NF; i++) if ($i == "class") t = $(i + 1) }
       t != "styleable" && /static final int [A-Za-z_0-9]+ *=/ {
         s = $0; sub(/.*static final int /, "", s); split(s, p, /[ =;]+/); print t, p[1], p[2] }' "$r"
done | while read -r t n v; do printf 'com.qihoo.dr.sdk.huawei:%s/%s = 0x%08x\n' "$t" "$n" "$v"; done | sort -u > $T/res-work/stable-ids.txt
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --auto-add-overlay --stable-ids $T/res-work/stable-ids.txt \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${zips[@]}" $T/res-work/app.zip
