#!/bin/bash
# Helpers' test runner (not part of the product; the lead removes it before committing).
# Usage: /work/main/testrun.sh NAME TESTS [PATH ...]
#   NAME  a short word of yours (your own work dir /work/tt/NAME)
#   TESTS surefire's -Dtest value, e.g. 'IBeaconTest' or 'com.dorvomex.**.*Test'
#   PATH  files or folders (relative to /work/main) to take from /work/main's working tree, e.g. src/test/java/com/dorvomex stubs/server
# It starts from /work/snap, the lead's last snapshot that compiles (its pom holds the exclude list of files that
# don't compile yet; stubs/server, stubs/shadows, src/test are taken from /work/main whole), overlays PATHs,
# then runs `mvn -o test -Dtest=TESTS`. ~2-4 minutes. Output: the surefire summary and failures;
# full log /work/tt/NAME.log; reports /work/tt/NAME/target/surefire-reports.
set -u
N=$1; T=$2; shift 2
D=/work/tt/$N; mkdir -p /work/tt
exec 8>/tmp/testrun-$((RANDOM % 2)).lock; flock 8
rsync -a --delete --exclude target /work/snap/ $D/
for p in src/test stubs/server stubs/shadows "$@"; do
  [ -e /work/main/$p ] || continue
  mkdir -p "$D/$(dirname $p)"; rsync -a --delete /work/main/$p/ $D/$p/ 2>/dev/null || rsync -a /work/main/$p $D/$(dirname $p)/
done
cd $D && mvn -B -o test -Dtest="$T" -Dsurefire.failIfNoSpecifiedTests=false > /work/tt/$N.log 2>&1
grep -E '^\[ERROR\] /|Tests run:|FAIL|BUILD|^\[ERROR\]   ' /work/tt/$N.log | head -60
