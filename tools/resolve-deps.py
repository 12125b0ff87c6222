#!/usr/bin/env python3
"""Flattens the Android library graph for pom.xml (see BUILD-FACTS: Maven cannot resolve it as published).

Reads root coordinates (group:artifact:version[:test]) from tools/deps-roots.txt, walks their POMs,
keeps the highest version of each group:artifact, takes jar/aar from each POM's packaging, and prints
<dependency> entries (each non-transitive) to paste between the markers in pom.xml.
"""
import os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = 'https://repo.maven.apache.org/maven2'
CACHE = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
FORCED = {}  # group:artifact -> version, from roots marked with '!'

def pom_text(g, a, v):
    rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    path = os.path.join(CACHE, rel)
    if not os.path.exists(path):
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with urllib.request.urlopen(f'{REPO}/{rel}') as r, open(path, 'wb') as f:
            f.write(r.read())
    return open(path, encoding='utf-8').read()

def key(v):
    out = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit(): out.append((1, int(p), ''))
        else:
            rank = {'alpha': -3, 'beta': -2, 'rc': -1}.get(re.sub(r'\d+', '', p.lower()), -4)
            num = re.sub(r'\D', '', p)
            out.append((0, rank, int(num) if num else 0))
    return out + [(0, 0, 0)] if all(x[0] == 1 for x in out) else out

def clean(v):
    return v.strip('[]() ').split(',')[0] if v else v

poms = {}
def load(g, a, v):
    if (g, a, v) in poms: return poms[(g, a, v)]
    root = ET.fromstring(pom_text(g, a, v))
    t = lambda e, n: (e.find(NS + n).text if e is not None and e.find(NS + n) is not None else None)
    props = {'project.version': v, 'project.groupId': g, 'pom.version': v}
    parent = root.find(NS + 'parent')
    pinfo = None
    if parent is not None:
        pinfo = load(t(parent, 'groupId'), t(parent, 'artifactId'), t(parent, 'version'))
        props.update(pinfo['props'])
        props['project.parent.version'] = t(parent, 'version')
    props['project.version'] = v
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, '')] = (c.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    mgmt = dict(pinfo['mgmt']) if pinfo else {}
    dm = root.find(NS + 'dependencyManagement')
    if dm is not None:
        for d in dm.iter(NS + 'dependency'):
            mgmt[(sub(t(d, 'groupId')), sub(t(d, 'artifactId')))] = sub(t(d, 'version'))
    deps = []
    ds = root.find(NS + 'dependencies')
    if ds is not None:
        for d in ds.findall(NS + 'dependency'):
            scope = t(d, 'scope') or 'compile'
            if scope not in ('compile', 'runtime') or (t(d, 'optional') or '') == 'true': continue
            dg, da = sub(t(d, 'groupId')), sub(t(d, 'artifactId'))
            dv = clean(sub(t(d, 'version'))) or mgmt.get((dg, da))
            deps.append((dg, da, dv))
    info = {'props': props, 'mgmt': mgmt, 'deps': deps, 'packaging': sub(t(root, 'packaging')) or 'jar'}
    poms[(g, a, v)] = info
    return info

def main():
    roots = []
    for line in open(os.path.join(os.path.dirname(__file__), 'deps-roots.txt')):
        line = line.split('#')[0].strip()
        if not line: continue
        parts = line.split(':')
        test = len(parts) > 3 and parts[3] == 'test'
        g, a, v = parts[:3]
        if v.startswith('!'): v = v[1:]; FORCED[(g, a)] = v
        roots.append((g, a, v, test))
    # Highest version wins; only the winning version's POM contributes dependencies. Repeat to a fixpoint.
    best = {(g, a): v for g, a, v, t in roots}
    while True:
        need, test_only, queue, seen = {}, {}, [(g, a, t) for g, a, v, t in roots], set()
        while queue:
            g, a, t = queue.pop(0)
            if (g, a, t) in seen: continue
            seen.add((g, a, t))
            test_only[(g, a)] = test_only.get((g, a), True) and t
            try: info = load(g, a, best[(g, a)])
            except Exception as e:
                print(f'cannot read {g}:{a}:{best[(g, a)]}: {e}', file=sys.stderr); continue
            for dg, da, dv in info['deps']:
                dv = FORCED.get((dg, da), dv)
                if dv and ((dg, da) not in need or key(dv) > key(need[(dg, da)])): need[(dg, da)] = dv
                if (dg, da) not in best and dv: best[(dg, da)] = dv
                if (dg, da) in best: queue.append((dg, da, t))
        changed = False
        for ga, v in need.items():
            if ga not in best or key(v) > key(best[ga]): best[ga] = v; changed = True
        if not changed: break
    best = {ga: v for ga, v in best.items() if ga in test_only}
    for (g, a), v in sorted(best.items()):
        try: info = load(g, a, v)
        except Exception: continue
        typ = {'aar': 'aar', 'pom': 'pom'}.get(info['packaging'], 'jar')
        if typ == 'pom': continue
        scope = '<scope>test</scope>' if test_only[(g, a)] else ''
        tp = '<type>aar</type>' if typ == 'aar' else ''
        print(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{tp}{scope}'
              f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

main()
