#!/usr/bin/env python3
"""Sorts the sources: every file of src/main/java that can't compile yet, with all that needs it,
is moved (git mv) to pending/, same tree; every file of pending/ that compiles now comes back.

Run after `mvn -q generate-sources` (the R classes and the library classes must be in target/).
Usage: python3 build/sort_pending.py [--dry-run]
"""
import os, re, subprocess, sys, tempfile, zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(TOP, 'src/main/java')
PENDING = os.path.join(TOP, 'pending')
GEN = os.path.join(TOP, 'target/generated-sources/r')
STUBS = os.path.join(TOP, 'stubs/main')
DRY = '--dry-run' in sys.argv


def sources(root):
    out = {}
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.java'):
                out[os.path.relpath(os.path.join(d, f), root)] = os.path.join(d, f)
    return out


def classpath():
    # The same class path file build/jc reads, written anew whenever pom.xml has changed.
    listing = os.path.join(TOP, 'target/compile.cp')
    if not os.path.exists(listing) or os.path.getmtime(listing) < os.path.getmtime(os.path.join(TOP, 'pom.xml')):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + listing,
                        '-Dmdep.includeScope=compile'], cwd=TOP, check=True)
    jars = [j for j in open(listing).read().strip().split(':') if j.endswith('.jar')]
    return jars + [os.path.join(TOP, 'target/aar-classes')]


def library_classes(jars):
    known = set()
    for j in jars:
        if not j.endswith('.jar'):
            for d, _, fs in os.walk(j):
                for f in fs:
                    if f.endswith('.class'):
                        known.add(os.path.relpath(os.path.join(d, f), j)[:-6].replace('/', '.').replace('$', '.'))
            continue
        with zipfile.ZipFile(j) as z:
            for n in z.namelist():
                if n.endswith('.class'):
                    known.add(n[:-6].replace('/', '.').replace('$', '.'))
    return known


def main():
    files = dict(sources(SRC))
    files.update(sources(PENDING))
    rels = sorted(files)
    fqn = {r: r[:-5].replace('/', '.') for r in rels if '.' not in os.path.basename(r)[:-5]}
    tree = set(fqn.values())
    jars = classpath()
    known = library_classes(jars) | tree
    for root in (GEN, STUBS):
        for r in sources(root):
            known.add(r[:-5].replace('/', '.'))
    by_pkg = {}
    for r, n in fqn.items():
        by_pkg.setdefault(n.rsplit('.', 1)[0], {})[n.rsplit('.', 1)[1]] = r
    deps, bad, why = {}, set(), {}
    for r in rels:
        text = open(files[r], encoding='utf-8').read()
        pkg = os.path.dirname(r).replace('/', '.')
        if r not in fqn:
            bad.add(r)
            why[r] = 'its name is not a class name'
            continue
        d = set()
        for static, imp, star in re.findall(r'^import\s+(static\s+)?([\w.]+?)(\.\*)?;', text, re.M):
            cls = imp.rsplit('.', 1)[0] if static and not star else imp
            if not static and star:
                continue
            if cls not in known and not cls.startswith(('java.', 'javax.')):
                bad.add(r)
                why.setdefault(r, 'imports %s, which is missing' % cls)
            if cls in tree:
                d.add(cls)
        words = set(re.findall(r'\b([A-Z]\w*)\b', text))
        for name, other in by_pkg.get(pkg, {}).items():
            if other != r and name in words:
                d.add(fqn[other])
        deps[fqn[r]] = d
    rel_of = {v: k for k, v in fqn.items()}
    good = {fqn[r] for r in rels if r not in bad}
    while True:
        changed = True
        while changed:
            changed = False
            for n in sorted(good):
                need = sorted(x for x in deps.get(n, ()) if x not in good)
                if need:
                    good.discard(n)
                    why.setdefault(rel_of[n], 'needs %s, which is pending' % need[0])
                    changed = True
        out = tempfile.mkdtemp()
        args = ['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '--release', '17', '-proc:none',
                '-implicit:none', '-cp', ':'.join(jars), '-sourcepath', GEN, '-d', out]
        listfile = os.path.join(out, 'files.txt')
        with open(listfile, 'w') as f:
            f.write('\n'.join([files[rel_of[n]] for n in sorted(good)] + sorted(sources(STUBS).values())))
        res = subprocess.run(args + ['@' + listfile], capture_output=True, text=True)
        failed = set()
        for line in res.stdout.splitlines() + res.stderr.splitlines():
            m = re.match(r'^(/\S+\.java):(\d+): error: (.*)', line)
            if m:
                p = os.path.relpath(m.group(1), TOP)
                for base in ('src/main/java/', 'pending/'):
                    if p.startswith(base):
                        failed.add(p[len(base):-5].replace('/', '.'))
                        why.setdefault(p[len(base):], 'line %s: %s' % (m.group(2), m.group(3)))
        print('compiling %d files: %d failed %s' % (len(good), len(failed), ' '.join(sorted(failed))[:400]), file=sys.stderr)
        if not failed:
            if res.returncode != 0:
                print(res.stderr[-3000:], file=sys.stderr)
                sys.exit(1)
            break
        good -= failed
    for r in rels:
        want_src = r in fqn and fqn[r] in good
        cur = files[r]
        dest = os.path.join(SRC if want_src else PENDING, r)
        if os.path.abspath(cur) != os.path.abspath(dest):
            if DRY:
                print('would move', os.path.relpath(cur, TOP), '->', os.path.relpath(dest, TOP))
            else:
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                tracked = subprocess.run(['git', 'ls-files', '--error-unmatch', cur], cwd=TOP,
                                         capture_output=True).returncode == 0
                if tracked:
                    subprocess.run(['git', 'mv', cur, dest], cwd=TOP, check=True)
                else:
                    os.rename(cur, dest)
    if not DRY:
        with open(os.path.join(PENDING, 'PENDING.md'), 'w') as f:
            f.write('# Why each file waits here\n\nWritten by build/sort_pending.py: the first reason found.\n\n')
            for r in rels:
                if not (r in fqn and fqn[r] in good):
                    f.write('- %s: %s\n' % (r, why.get(r, '?')))
    print('%d of %d files compile' % (len(good), len(rels)))


if __name__ == '__main__':
    main()
